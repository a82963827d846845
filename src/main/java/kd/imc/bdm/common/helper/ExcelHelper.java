/*
 * Builds an import template workbook from an entity's metadata and opens it for the user. The
 * single sheet is named after the entity: row 0 holds the display names and row 1 the field keys
 * of each header property, skipping id and entry collections. The workbook bytes go to the
 * temporary file cache, and the URL it returns is opened in the plugin's view.
 */
package kd.imc.bdm.common.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Excel 导入模板
 */
public class ExcelHelper {

    /**
     * 以实体表头字段为列（首行名称，次行字段键）生成默认导入模板并打开下载
     */
    public static void downloadTemplate(AbstractFormPlugin plugin, String entity, String fileName) {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(entity);
            Row names = sheet.createRow(0);
            Row keys = sheet.createRow(1);
            // column advances only when a cell pair is written, so skipped properties leave no
            // empty columns. For example, properties id, billno, entry and amount put billno in
            // column 0 and amount in column 1.
            int column = 0;
            for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
                if ("id".equals(property.getName()) || property instanceof EntryProp) {
                    continue;
                }
                names.createCell(column).setCellValue(property.getDisplayName().getLocaleValue());
                keys.createCell(column++).setCellValue(property.getName());
            }
            workbook.write(out);
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName + ".xlsx", new ByteArrayInputStream(out.toByteArray()), 5000);
            plugin.getView().openUrl(url);
        } catch (IOException e) {
            throw new KDBizException("模板生成失败：" + e.getMessage());
        }
    }
}
