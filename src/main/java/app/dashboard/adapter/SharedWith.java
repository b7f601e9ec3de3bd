package app.dashboard.adapter;

import java.util.Objects;

/**
 * One user an item is shared with, and the access that user has. Equal entries have the same ids
 * and the same read and write flags, so a changed entry is not found in the original list.
 */
public class SharedWith {
  public String userId;
  public String permissionId;
  public String canonicalId;
  public boolean read;
  public boolean write;

  /**
   * Null ids are equal to each other. hashCode uses the same five fields, so keep both methods in
   * step when a field is added.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SharedWith)) return false;
    SharedWith other = (SharedWith) o;
    return Objects.equals(userId, other.userId)
      && Objects.equals(permissionId, other.permissionId)
      && Objects.equals(canonicalId, other.canonicalId)
      && read == other.read
      && write == other.write;
  }

  @Override
  public int hashCode() {
    return Objects.hash(userId, permissionId, canonicalId, read, write);
  }
}
