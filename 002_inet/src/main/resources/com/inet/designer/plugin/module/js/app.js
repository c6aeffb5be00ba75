// The application script of the remote designer module of the web interface (remotedesigner.app.js joins it with
// remotedesigner.js). The web interface's client is not part of this program, so this placeholder holds no code.
