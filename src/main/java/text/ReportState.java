package text;

/**
 * State of the drop store: drops.Pending (file not read yet), drops.Loaded (read, kept in memory)
 * or drops.Sending (taken by an upload in flight).
 */
public abstract class ReportState {
}
