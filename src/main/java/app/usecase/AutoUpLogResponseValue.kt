package app.usecase

/**
 * Response of an automatic log upload; carries no data.
 */
class AutoUpLogResponseValue
