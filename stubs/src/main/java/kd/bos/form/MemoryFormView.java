// Stand-in for the host platform's form view, map-backed: it records what it was asked to show, hide, say,
// confirm, enable, refresh and run, keeps a page cache, and opens a child view (with an empty model of the child
// form's entity) for each form it shows, found again by page id; a form shown without a page id gets a
// new one, as the host gives a new page. A form's controls are those declared for its form id, as the
// form's layout would declare them.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemoryStore;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;

public class MemoryFormView implements IFormView {

    private static final Map<String, MemoryFormView> PAGES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Supplier<?>>> FORM_CONTROLS = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> updated = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();

    public MemoryFormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId("page" + PAGE_IDS.incrementAndGet());
        }
        PAGES.put(formShowParameter.getPageId(), this);
        if (formShowParameter.getFormId() != null) {
            FORM_CONTROLS.getOrDefault(formShowParameter.getFormId(), new HashMap<>())
                    .forEach((key, control) -> controls.put(key, control.get()));
        }
    }

    /**
     * Declares that every view of the form {@code formId} has a control {@code key}, made by {@code control}.
     */
    public static void declareControl(String formId, String key, Supplier<?> control) {
        FORM_CONTROLS.computeIfAbsent(formId, k -> new ConcurrentHashMap<>()).put(key, control);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public String get(String key) {
                return pageCache.get(key);
            }
        };
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        String formId = parameter.getFormId();
        new MemoryFormView(parameter, formId == null ? null : new AbstractFormDataModel(new DynamicObject(MemoryStore.type(formId))) {
        });
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void updateView() {
        updated.add("");
    }

    @Override
    public void updateView(String key) {
        updated.add(key);
    }

    /**
     * There is no client to send the view's actions to.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * What the control was last set to: shown, hidden, or null when never set.
     */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /**
     * What setEnable was told, keyed "key#row".
     */
    public Map<String, Boolean> getEnabled() {
        return enabled;
    }

    /**
     * The keys updateView was called with, "" for the whole view.
     */
    public List<String> getUpdated() {
        return updated;
    }

    /**
     * The entity of the view's data model; null for a view without one.
     */
    @Override
    public String getEntityId() {
        return model == null ? null : model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
    }

    /**
     * Records the operation; no operation plug-ins run here.
     */
    @Override
    public Object invokeOperation(String operationKey) {
        operations.add(operationKey);
        return null;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public List<String> getOperations() {
        return operations;
    }
}
