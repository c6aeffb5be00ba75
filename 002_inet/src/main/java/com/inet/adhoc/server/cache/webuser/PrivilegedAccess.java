/*
 * Opens privileged user account scopes: enter opens one and leaves it open, while runInScope opens
 * one around a single job.
 */
package com.inet.adhoc.server.cache.webuser;

import com.inet.usersandgroups.api.user.UserAccountScope;

/**
 * Runs jobs in a privileged user account scope.
 */
public class PrivilegedAccess implements AccessScope {

  /**
   * {@inheritDoc}
   */
  @Override
  public void enter() {
    UserAccountScope.createPrivileged();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void runInScope( Runnable job ) {

    if( job != null ) {
      // Try-with-resources closes the scope once the job returns or throws.
      try (UserAccountScope token = UserAccountScope.createPrivileged()) {
        job.run();
      }
    }
  }

}
