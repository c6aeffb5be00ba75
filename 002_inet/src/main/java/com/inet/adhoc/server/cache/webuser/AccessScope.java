package com.inet.adhoc.server.cache.webuser;

/**
 * A user access scope in which jobs can run.
 */
public interface AccessScope {

  /**
   * Enters the scope without a reference
   */
  public void enter();

  /**
   * Runs a job in this scope.
   * 
   * @param job the job to run
   */
  public void runInScope( Runnable job );

}
