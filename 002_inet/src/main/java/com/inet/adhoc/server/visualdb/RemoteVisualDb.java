package com.inet.adhoc.server.visualdb;

/**
 * Remote visual database.
 */
public abstract class RemoteVisualDb implements VisualDbService {
    public enum VisualDbCommand { checkDatasources }
}
