// The page script of the remote designer module, joined after app.js into remotedesigner.app.js. The web interface's
// client is not part of this program, so this placeholder holds no code.
