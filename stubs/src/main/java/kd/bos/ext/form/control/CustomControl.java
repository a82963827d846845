package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.stub.Out;

/** Stand-in of the host's custom control: the data sent to the page is printed. */
public class CustomControl extends Control {
    private Object data;

    public CustomControl(String key, IFormView view) {
        super(key, view);
    }

    public void setData(Object data) {
        this.data = data;
        Out.print("DATA", key + " " + JSON.toJSONString(data));
    }

    @Override
    public Object state() {
        return data;
    }
}
