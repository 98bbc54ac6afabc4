/*
 * Lists the measures of one non-continuous template grouped by day, with each day split into time
 * intervals read from a string array resource. onViewCreated reads the template id from the
 * arguments, resolves the template, builds the intervals and the adapter, and then fills the list
 * from the view model's current measures. Later emissions reach updateValues through the base
 * class observer. updateValues regroups the measures with AdcMeasureTemplatesPerDay.organize and
 * shows either the list or an empty label. Tapping one of five header cells shows a toast with
 * that interval's start and end times.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlDiarySinglePerDayAdapter;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.analysis.AdcMeasureTemplatesPerDay;
import it.norsalio.mmc.core.util.time.MmcTimeInterval;

import timber.log.Timber;

public class AdlDiarySingleDataPerDayFragment extends AdlDiarySingleDataFragment<AdcMeasureTemplatesPerDay> {

    @BindView(R.id.empty_list)
    TextView emptyList;
    @BindView(R.id.diary_measures_rv)
    RecyclerView recyclerView;
    private MmcTimeInterval[] intervals;
    private String timeFormat;

    public static AdlDiarySingleDataPerDayFragment getInstance(int templateId) {
        final AdlDiarySingleDataPerDayFragment fragment = new AdlDiarySingleDataPerDayFragment();

        final Bundle args = new Bundle();
        args.putInt("it.weltavel.app.tag.templateId", templateId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super must run first, because it sets viewModel, which the last step of this method
        // reads.
        super.onViewCreated(view, savedInstanceState);
        
        if (getContext() == null)
            throw new IllegalStateException("Context cannot be null");

        //noinspection ConstantConditions
        final Bundle args = getArguments();
        if (args == null)
            throw new IllegalArgumentException("Args cannot be null");

        final int templateId = args.getInt("it.weltavel.app.tag.templateId");
        // Bundle.getInt returns 0 when the key is missing, so 0 also means that no id was
        // supplied.
        if (templateId == 0)
            throw new IllegalArgumentException("Template id cannot be 0");

        meteringTemplate = AdcAppState.getMeteringView().getTemplate(templateId);
        // Continuous templates are rejected, so organize is only called with non-continuous ones.
        if (meteringTemplate.view.isContinuous())
            throw new IllegalArgumentException("Metering template cannot be continuous");

        // One interval is built from each resource entry. showInterval reads indexes 0 to 4, so
        // all five headers only work if the array has at least five entries.
        final String[] periods = getContext().getResources().getStringArray(R.array.measures_per_day_time_intervals);
        intervals = new MmcTimeInterval[periods.length];
        for (int i =0; i < periods.length; i++)
            intervals[i] = new MmcTimeInterval(periods[i]);

        // The adapter starts with no items (null); the updateValues call at the end of this method
        // fills it.
        adapter = new AdlDiarySinglePerDayAdapter(
                null,
                getContext(),
                R.layout.rv_diary_measures_per_day_item,
                intervals,
                meteringTemplate,
                isScreenLandscape());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // showInterval uses this format for the interval bounds; it is read here because reading
        // it needs a Context.
        timeFormat = getContext().getString(R.string.mmc_time_format);
        // Loads the current value right away instead of waiting for the observer; the value may be
        // null if nothing has been posted yet.
        updateValues(viewModel.getMeasures().getValue());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.diary_single_measures_per_day_fragment;
    }

    @OnClick({R.id.diary_header_value_1, R.id.diary_header_value_2, R.id.diary_header_value_3, R.id.diary_header_value_4, R.id.diary_header_value_5})
    public void showInterval(View view) {
        // Header cell N maps to intervals[N-1], e.g. the third header shows the start and end of
        // intervals[2], formatted with timeFormat.
        switch (view.getId()) {
            case R.id.diary_header_value_1:
                showToast(R.string.diary_interval, 1, intervals[0].startTime.toString(timeFormat), intervals[0].endTime.toString(timeFormat));
                break;
            case R.id.diary_header_value_2:
                showToast(R.string.diary_interval, 1, intervals[1].startTime.toString(timeFormat), intervals[1].endTime.toString(timeFormat));
                break;
            case R.id.diary_header_value_3:
                showToast(R.string.diary_interval, 1, intervals[2].startTime.toString(timeFormat), intervals[2].endTime.toString(timeFormat));
                break;
            case R.id.diary_header_value_4:
                showToast(R.string.diary_interval, 1, intervals[3].startTime.toString(timeFormat), intervals[3].endTime.toString(timeFormat));
                break;
            case R.id.diary_header_value_5:
                showToast(R.string.diary_interval, 1, intervals[4].startTime.toString(timeFormat), intervals[4].endTime.toString(timeFormat));
                break;
        }
    }

    @Override
    void updateValues(AdcMeasure[] measures) {
        Timber.d("updateValues called");
        final AdcMeasureTemplatesPerDay[] perDayList = AdcMeasureTemplatesPerDay.organize(meteringTemplate, measures, intervals);
        // A null result from organize counts as no data: the list is hidden and the adapter is
        // emptied so that days from earlier calls do not stay on screen.
        if (perDayList == null) {
            recyclerView.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);

            adapter.clearItems();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);

            adapter.setItems(perDayList);
        }
    }
}
