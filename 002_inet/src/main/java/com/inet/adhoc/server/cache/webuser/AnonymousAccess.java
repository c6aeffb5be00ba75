package com.inet.adhoc.server.cache.webuser;

/**
 * Runs jobs without entering a user scope.
 */
public class AnonymousAccess implements AccessScope {

  /**
   * {@inheritDoc}
   */
  @Override
  public void enter() {
    // nothing to enter
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void runInScope( Runnable job ) {

    // A null job is ignored rather than failing.
    if( job != null ) {
      job.run();
    }
  }

}
