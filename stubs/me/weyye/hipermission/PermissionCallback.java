/*
 * Stand-in for the HiPermission library (not served by any registry here): a small working
 * replacement that checks the listed permissions and asks for the missing ones.
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
