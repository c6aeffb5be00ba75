package com.inet.config.recovery;

/** TODO skeleton own-platform */
public abstract class RecoveryLauncher extends RecoveryConfiguration
{
}
