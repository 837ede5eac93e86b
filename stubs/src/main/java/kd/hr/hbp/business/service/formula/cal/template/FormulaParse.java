// Stand-in for the HR formula module's compiled formulas: a class whose public fields are the items, by
// unique code, and whose methods run the formulas in their order. Without a class there is nothing to run.
package kd.hr.hbp.business.service.formula.cal.template;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormulaParse {

    private final Class<?> formulaClass;
    private final List<String> formulaMethods;

    public FormulaParse(Class<?> formulaClass, List<String> formulaMethods) {
        this.formulaClass = formulaClass;
        this.formulaMethods = formulaMethods;
    }

    /**
     * Runs the formulas on the given item values and returns every item's value afterwards.
     */
    public Map<String, Object> run(Map<String, Object> values) throws ReflectiveOperationException {
        Map<String, Object> result = new LinkedHashMap<>(values);
        if (formulaClass == null) {
            return result;
        }
        Object instance = formulaClass.getDeclaredConstructor().newInstance();
        for (Field field : formulaClass.getFields()) {
            if (values.containsKey(field.getName())) {
                field.set(instance, convert(values.get(field.getName()), field.getType()));
            }
        }
        for (String method : formulaMethods) {
            formulaClass.getMethod(method).invoke(instance);
        }
        for (Field field : formulaClass.getFields()) {
            result.put(field.getName(), field.get(instance));
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(value.toString().trim());
        }
        if (type == String.class) {
            return value.toString();
        }
        return type == Boolean.class ? Boolean.valueOf(value.toString()) : type.cast(value);
    }
}
