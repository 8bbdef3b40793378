/*
 * Decides, per SQLException, one of three eviction verdicts; unless overridden, adjudicate answers
 * CONTINUE_EVICT for every exception.
 */
package vn.ixsalin.crosslocator.libs.hikari;

import java.sql.SQLException;

public interface SQLExceptionOverride {
  default SQLExceptionOverride.Override adjudicate(SQLException sqlException) {
    return SQLExceptionOverride.Override.CONTINUE_EVICT;
  }

  public static enum Override {
    CONTINUE_EVICT, DO_NOT_EVICT, MUST_EVICT;
  }
}
