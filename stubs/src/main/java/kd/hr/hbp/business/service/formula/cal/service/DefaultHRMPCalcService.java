// Stand-in for the HR formula module's calculation service. It compiles the formulas' execute code, with
// the custom functions' code, into one class whose public fields are the calc and result items (typed by
// their data type), runs it for each parameter id on that id's item values, and returns every item's value
// afterwards, numbers rounded to their item's scale. The Janino compiler compiles the Java code.
package kd.hr.hbp.business.service.formula.cal.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.SourceVersion;

import org.codehaus.commons.compiler.CompileException;
import org.codehaus.janino.ClassBodyEvaluator;

import kd.hr.hbp.business.service.formula.cal.template.FormulaParse;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalResultDetailVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;

public final class DefaultHRMPCalcService {

    private static final DefaultHRMPCalcService INSTANCE = new DefaultHRMPCalcService();

    private DefaultHRMPCalcService() {
    }

    public static DefaultHRMPCalcService getInstance() {
        return INSTANCE;
    }

    /**
     * Compiles the formulas of {@code paramVO}: one method a formula, in list order; a function used by
     * several formulas is declared once.
     */
    public FormulaParse createBizClassImpl(Object context, CalAllParamVO paramVO) throws CompileException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, CalItemVO> item : paramVO.getUniqueCodeCalItemMap().entrySet()) {
            if (SourceVersion.isIdentifier(item.getKey()) && !SourceVersion.isKeyword(item.getKey())) {
                body.append("public ").append(javaType(item.getValue().getDataType()).getName()).append(' ')
                        .append(item.getKey()).append(";\n");
            }
        }
        List<String> methods = new ArrayList<>();
        for (FormulaVO formula : paramVO.getFormulaVOList()) {
            String method = "formula" + methods.size();
            body.append("public void ").append(method).append("() {\n").append(formula.getExecuteCode()).append("\n}\n");
            methods.add(method);
        }
        Set<String> imports = new LinkedHashSet<>(Arrays.asList("java.math.*", "java.util.*"));
        Set<String> functionNames = new HashSet<>();
        for (FunctionVO function : paramVO.getFunctionVOList()) {
            if (functionNames.add(function.getName())) {
                body.append(function.getExecuteCode()).append('\n');
                for (String name : String.valueOf(function.getImportPackages()).split("[;,\\s]+")) {
                    if (!name.isEmpty() && !"import".equals(name) && !"null".equals(name)) {
                        imports.add(name);
                    }
                }
            }
        }
        ClassBodyEvaluator evaluator = new ClassBodyEvaluator();
        evaluator.setParentClassLoader(DefaultHRMPCalcService.class.getClassLoader());
        evaluator.setDefaultImports(imports.toArray(new String[0]));
        evaluator.cook(body.toString());
        return new FormulaParse(evaluator.getClazz(), methods);
    }

    /**
     * The proportion variant splits results over date segments; the value objects here name no segment,
     * so it compiles nothing and passes the values on.
     */
    public FormulaParse createBizProportionClassImpl(Object context, CalAllParamVO paramVO) {
        return new FormulaParse(null, Collections.emptyList());
    }

    public Map<String, CalResultDetailVO> calc(FormulaParse parse, FormulaParse proportionParse, CalAllParamVO paramVO,
                                               List<String> paramIds) throws ReflectiveOperationException {
        Map<String, CalResultDetailVO> results = new LinkedHashMap<>();
        for (String paramId : paramIds) {
            Map<String, Object> params = paramVO.getParamIdToParamMap().getOrDefault(paramId, Collections.emptyMap());
            Map<String, Object> values = proportionParse.run(parse.run(params));
            for (Map.Entry<String, Object> value : values.entrySet()) {
                CalItemVO item = paramVO.getUniqueCodeCalItemMap().get(value.getKey());
                if (value.getValue() instanceof BigDecimal && item != null && item.getRoundingMode() != null) {
                    value.setValue(((BigDecimal) value.getValue()).setScale(item.getScale(),
                            RoundingMode.valueOf(item.getRoundingMode())));
                }
            }
            results.put(paramId, new CalResultDetailVO(values));
        }
        return results;
    }

    /**
     * The Java type of an item of the retrieval data type {@code dataType}.
     */
    private static Class<?> javaType(String dataType) {
        switch (String.valueOf(dataType)) {
            case "number":
            case "dynamicObject":
                return BigDecimal.class;
            case "string":
            case "enum":
                return String.class;
            case "date":
                return Date.class;
            case "boolean":
                return Boolean.class;
            default:
                return Object.class;
        }
    }
}
