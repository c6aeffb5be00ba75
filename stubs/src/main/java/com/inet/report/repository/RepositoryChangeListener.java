// Stand-in (skeleton)
package com.inet.report.repository;

public interface RepositoryChangeListener {
}
