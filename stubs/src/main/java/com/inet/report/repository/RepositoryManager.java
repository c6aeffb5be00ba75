// Stand-in (skeleton)
package com.inet.report.repository;

public class RepositoryManager {
}
