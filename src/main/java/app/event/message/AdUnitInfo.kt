/*
 * Holds one ad unit identifier, which AdShowMessage carries as its payload.
 */
package app.event.message

class AdUnitInfo(val adUnitId: String)
