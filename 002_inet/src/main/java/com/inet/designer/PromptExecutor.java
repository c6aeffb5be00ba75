package com.inet.designer;

/**
 * Shows the simple password prompt of the given authenticator.
 */
class PromptExecutor implements Runnable {
    final CredentialAuthenticator owner;

    PromptExecutor(CredentialAuthenticator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads the shared prompt panel of the owner, which must be set before this runs on the
        // event dispatch thread.
        owner.promptPanel.execute();
    }
}
