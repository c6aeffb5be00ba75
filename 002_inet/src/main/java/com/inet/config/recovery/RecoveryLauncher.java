package com.inet.config.recovery;

/**
 * The recovery tool of a core plugin that has its own recovery, see
 * {@link com.inet.plugin.CoreServerPlugin#getRecoveryLauncher()}.
 */
public abstract class RecoveryLauncher extends RecoveryConfiguration
{
}
