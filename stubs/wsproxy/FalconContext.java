// Stand-in for the gomobile-generated wsproxy.FalconContext wrapper of the engine (libgojni); only Wsproxy.newFalconContext names it.
package wsproxy;

/**
 * Empty in this stub, unlike gomobile struct wrappers, which hold a reference number for their Go
 * object.
 */
public final class FalconContext {
}
