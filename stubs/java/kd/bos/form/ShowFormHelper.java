// Stand-in of the host platform's helper that builds the parameters of a list to show.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /**
     * isMultiSelect is ignored here; the host platform uses it to set whether the list allows
     * several rows to be picked.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        return parameter;
    }
}
