package session;

/**
 * The tracer's session, shared by its reporters. Nothing reads any of it.
 */
public final class SessionInfo {
}
