package app.sentinel

/**
 * Holds only a constructor parameter. No property is declared, so the value cannot be read back.
 */
class Sentinel(value: Boolean)
