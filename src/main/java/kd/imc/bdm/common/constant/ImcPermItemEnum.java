/*
 * Function permission items: each pairs the permission item id passed to the permission service
 * with the display name that PermissionHelper puts into its denial message.
 */
package kd.imc.bdm.common.constant;

/**
 * 权限项
 */
public enum ImcPermItemEnum {
    ITEM_NEW("new", "新增"),
    ITEM_EDIT("edit", "修改"),
    CREATE_QRCODE("createqrcode", "生成二维码");

    private final String permItemId;
    private final String name;

    ImcPermItemEnum(String permItemId, String name) {
        this.permItemId = permItemId;
        this.name = name;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public String getName() {
        return name;
    }
}
