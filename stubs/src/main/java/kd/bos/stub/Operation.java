package kd.bos.stub;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Host stand-in: the operation service. op = {type, class...} from the metadata, each class a service
 * plug-in or a validator; records with a validation error are left out; a save operation stores the rest.
 */
public class Operation {

    public static OperationResult execute(String[] op, DynamicObject[] entities) {
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (int i = 1; i < op.length; i++) {
            try {
                Object o = Class.forName(op[i]).newInstance();
                if (o instanceof AbstractValidator) {
                    validators.add((AbstractValidator) o);
                } else {
                    AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) o;
                    plugin.setOperationResult(result);
                    plugins.add(plugin);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        AddValidatorsEventArgs add = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            plugin.onAddValidators(add);
        }
        validators.addAll(add.getValidators());
        ExtendedDataEntity[] extended = new ExtendedDataEntity[entities.length];
        for (int i = 0; i < entities.length; i++) {
            extended[i] = new ExtendedDataEntity(entities[i]);
        }
        Map<DynamicObject, Boolean> failed = new IdentityHashMap<>();
        for (AbstractValidator validator : validators) {
            validator.setDataEntities(extended);
            validator.validate();
            for (Object[] error : validator.getErrors()) {
                DynamicObject entity = ((ExtendedDataEntity) error[0]).getDataEntity();
                failed.put(entity, true);
                result.addErrorInfo(new ValidationErrorInfo("", entity.getPkValue(), 0, 0, "", "", (String) error[1], ErrorLevel.Error));
            }
        }
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject entity : entities) {
            if (!failed.containsKey(entity)) {
                valid.add(entity);
            }
        }
        if (valid.isEmpty() && entities.length > 0) {
            return result;
        }
        DynamicObject[] data = valid.toArray(new DynamicObject[0]);
        plugins.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(data)));
        plugins.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(data)));
        // Unlike the platform's operation service, no database transaction wraps these steps and
        // endOperationTransaction is not called between the save and
        // afterExecuteOperationTransaction.
        if ("save".equals(op[0])) {
            SaveServiceHelper.save(data);
        }
        for (DynamicObject entity : data) {
            result.getSuccessPkIds().add(entity.getPkValue());
        }
        plugins.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(data)));
        return result;
    }
}
