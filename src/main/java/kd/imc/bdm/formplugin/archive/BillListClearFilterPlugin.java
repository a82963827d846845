/*
 * Narrows the filters of a list opened through a link query. When the show parameter carries
 * linked primary keys and the filters already include an id condition, every other condition is
 * removed, so the list shows only the linked rows. For example, [id in(...), org = x] becomes [id
 * in(...)].
 */
package kd.imc.bdm.formplugin.archive;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

/**
 * 此类是扩展列表清除内置过滤条件的插件。
 */
public class BillListClearFilterPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        LinkQueryPkIdCollection linkQueryPkIdCollection = formShowParameter.getLinkQueryPkIdCollection();

        // 联查打开的列表
        if (!CollectionUtils.isEmpty(linkQueryPkIdCollection)) {
            // Lists opened without linked keys, and linked lists with no id filter, keep all their
            // filters.
            boolean isIdFilter = e.getQFilters().stream().anyMatch(o -> o.getProperty().equals("id"));

            // 是否含有id的过滤
            if (isIdFilter) {
                // 移除id以外的过滤条件
                List<QFilter> collect = e.getQFilters().stream().filter(q -> !q.getProperty().equals("id")).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(collect)) {
                    e.getQFilters().removeAll(collect);
                }
            }
        }

    }
}
