// The drive's context menu entry "designer.open" (OpenDesignerContextMenu) on the client side, joined into drive.js.
// The drive's web client is not part of this program, so this placeholder holds no code.
