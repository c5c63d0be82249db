/*
 * Stand-in for the HiPermission library (not served by any registry here): a small working
 * replacement that checks the listed permissions and asks for the missing ones.
 */
package me.weyye.hipermission;

public class PermissionItem {
    public final String Permission;
    public final String PermissionName;
    public final int PermissionIconRes;

    public PermissionItem(String permission, String name, int iconRes) {
        this.Permission = permission;
        this.PermissionName = name;
        this.PermissionIconRes = iconRes;
    }
}
