package k.d.d.v

/**
 * Stateless singleton with no members; a() in k.d.d.x.h is declared as an extension on it.
 */
object a_2
