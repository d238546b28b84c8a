package session;

/**
 * The tracer's session, shared by its reporters. Nothing reads any of it yet.
 */
public final class SessionInfo {
}
