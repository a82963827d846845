package kd.bos.dataentity.entity;

/** Stand-in of the host's stored multi-language value, holding one language. */
public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value == null ? "" : value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrmLocaleValue && getLocaleValue().equals(((OrmLocaleValue) o).getLocaleValue());
    }

    @Override
    public int hashCode() {
        return getLocaleValue().hashCode();
    }
}
