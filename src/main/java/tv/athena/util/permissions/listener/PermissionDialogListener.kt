package tv.athena.util.permissions.listener

/**
 * Marks a permission check that decides by showing a dialog.
 */
interface PermissionDialogListener
