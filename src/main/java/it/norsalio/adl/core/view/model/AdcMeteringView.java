/*
 * Builds one shared list of the metering templates the app offers, filtered by an integer-array
 * resource of allowed template ids. getDefaultMeteringView creates it on the first call, resolves
 * each id through Template.fromId, skips ids with no template, and sorts the rest into continuous
 * and single lists in resource order. Later calls reuse the same instance and ignore their
 * Context.
 */
package it.norsalio.adl.core.view.model;

import android.content.Context;
import android.util.SparseArray;

import it.norsalio.adl.core.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AdcMeteringView {

    /**
     * Keyed by template id; filled only by initDefaultMeteringView.
     */
    private final SparseArray<AdcMeteringTemplateView.Template> templates = new SparseArray<>();
    private final List<AdcMeteringTemplateView.Template> continuousTemplates = new ArrayList<>();
    private final List<AdcMeteringTemplateView.Template> singleTemplates = new ArrayList<>();

    /**
     * The single shared instance, null until the first getDefaultMeteringView call.
     */
    private static AdcMeteringView defaultView;

    private final int[] allowedTemplates;

    private AdcMeteringView(Context context) {
        this.allowedTemplates = context.getResources().getIntArray(R.array.adc_allowed_metering_templates);
    }

    public static AdcMeteringView getDefaultMeteringView(Context context) {
        if (defaultView == null) {
            initDefaultMeteringView(context);
        }
        // Logs the whole view through toString on every call, not just on creation.
        Timber.d("Default metering view: %s", defaultView);
        return defaultView;
    }

    private static void initDefaultMeteringView(Context context) {
        defaultView = new AdcMeteringView(context);

        // Resource order sets the order of the continuous and single arrays. An unknown id is
        // dropped silently, and a repeated id is stored once in the map but added to a list each
        // time it appears.
        for (int id : defaultView.allowedTemplates) {
            AdcMeteringTemplateView.Template template = AdcMeteringTemplateView.Template.fromId(id);
            if (template != null) {
                defaultView.templates.put(template.id, template);
                // Anything that is not Continuous, Single included, goes into singleTemplates.
                if (template.view.isContinuous()) {
                    defaultView.continuousTemplates.add(template);
                } else {
                    defaultView.singleTemplates.add(template);
                }
            }
        }
    }

    public AdcMeteringTemplateView.Template getTemplate(int id) {
        // Throws IllegalArgumentException for any id the resource does not allow, even if Template
        // defines it.
        AdcMeteringTemplateView.Template template = defaultView.templates.get(id);
        if (template == null) {
            throw new IllegalArgumentException("A template view with id " + id + " does not exist");
        } else {
            return template;
        }
    }

    public AdcMeteringTemplateView.Template[] getContinuousTemplates() {
        return continuousTemplates.toArray(AdcMeteringTemplateView.Template.EMPTY_ARRAY);
    }

    public AdcMeteringTemplateView.Template[] getSingleTemplates() {
        return singleTemplates.toArray(AdcMeteringTemplateView.Template.EMPTY_ARRAY);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MeteringView[");
        // SparseArray keeps its keys sorted, so templates print in ascending id order, not in
        // resource order.
        for (int i = 0; i < templates.size(); i++) {
            if (i > 0) {
                builder.append(", ").append(templates.valueAt(i));
            } else {
                builder.append(templates.valueAt(i));
            }
        }
        return builder.append("]").toString();
    }
}
