package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

/** Stand-in of the host's operation validator. */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final List<Object[]> errors = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new Object[]{dataEntity, message});
    }

    /** The errors added, each {entity, message}. */
    public List<Object[]> getErrors() {
        return errors;
    }
}
