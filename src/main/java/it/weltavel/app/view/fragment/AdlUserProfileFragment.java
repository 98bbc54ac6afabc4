/*
 * Shows one section of the user profile held by AdcAppState as a list of title and value rows.
 * getInstance stores the section key in the fragment arguments, and onViewCreated reads it back,
 * fetches the current user and asks createItems to turn the matching part of that user into
 * AdlUserProfileItem rows. A null or empty result shows the empty label instead of the list;
 * otherwise the rows go to an AdlUserProfileAdapter in a one- or two-column RecyclerView. Missing
 * values show the not_available string, and getAge turns a birth date into a count of days, months
 * or years.
 */
package it.weltavel.app.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import it.weltavel.app.R;
import it.weltavel.app.view.adapter.AdlUserProfileAdapter;
import it.weltavel.app.view.adapter.AdlUserProfileItem;
import it.norsalio.adl.core.engine.model.AdcUser;
import it.norsalio.adl.core.engine.model.AdcUserInfoContact;
import it.norsalio.adl.core.engine.model.AdcUserInfoPhysiological;
import it.norsalio.adl.core.engine.model.AdcUserInfoReference;
import it.norsalio.adl.core.engine.model.AdcUserInfoRegistry;
import it.norsalio.adl.core.engine.model.metering.AdcMeasureModel;
import it.norsalio.adl.core.engine.state.AdcAppState;
import it.norsalio.adl.core.view.model.AdcMeasureView;
import it.norsalio.mmc.core.view.adapter.MmcItemDecorator;
import it.norsalio.mmc.core.view.fragment.MmcFragmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Months;
import org.joda.time.Years;

public class AdlUserProfileFragment extends MmcFragmentBase
{
    //
    // Constants
    //
    public static final String SECTION_CONTACTS = "it.weltavel.app.user.profile.section.contacts";
    /**
     * Together with SECTION_CONTACTS above, these public keys are what callers pass to
     * getInstance, and createItems switches on them, so a new section needs both a key here and a
     * case there.
     */
    public static final String SECTION_REGISTRY = "it.weltavel.app.user.profile.section.registry";
    public static final String SECTION_REFERENCES = "it.weltavel.app.user.profile.section.references";
    public static final String SECTION_PHYSIOLOGICAL = "it.weltavel.app.user.profile.section.physiological";
    /**
     * Argument key for the section, written only by getInstance and read only by onViewCreated.
     */
    private static final String SECTION_TAG = "it.weltavel.app.user.profile.section.tag";


    //
    // Members
    //
    @BindView(R.id.list_view_rv)
    RecyclerView recyclerView;

    /**
     * This class only ever makes the label visible, when createItems yields no rows.
     */
    @BindView(R.id.list_view_empty_label)
    TextView emptyLabel;


    //
    // Getters and Setters
    //
    static public AdlUserProfileFragment getInstance(String section)
    {
        // The section travels in the fragment arguments rather than through a constructor, so the
        // framework restores it when it re-creates the fragment. Any string is accepted here; an
        // unknown key ends up showing the empty label.
        AdlUserProfileFragment f = new AdlUserProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putString(SECTION_TAG, section);

        f.setArguments(bundle);
        return f;
    }


    //
    // Implementations
    //
    @Override
    protected int getLayoutResId()
    {
        return R.layout.list_view_content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Context and Activity are needed by the layout managers and adapter below. Missing
        // arguments mean the fragment was not built through getInstance.
        if (getContext() == null)
            throw new IllegalStateException("Context cannot be null");

        if (this.getActivity() == null)
            throw new IllegalStateException("Activity cannot be null");

        if (getArguments() == null)
            throw new IllegalStateException("Argument cannot be null");

        String section = getArguments().getString(SECTION_TAG);

        // An empty string is rejected as well. A non-empty but unknown key passes this check and
        // is caught by the default branch of createItems.
        if (TextUtils.isEmpty(section))
            throw new IllegalStateException("Section cannot be null or is wrong");

        AdcUser user = AdcAppState.getUserProfile();
        // isEmpty above already rules out null, so requireNonNull never throws here.
        AdlUserProfileItem[] items = createItems(Objects.requireNonNull(section), user);

        // createItems returns null for a missing user, a user with no references, physiological
        // data with nothing set, or an unknown section.
        if (items == null || items.length == 0)
        {
            emptyLabel.setVisibility(View.VISIBLE);
            // Returning here leaves the RecyclerView with no layout manager or adapter.
            return;
        }

        // Two columns only when the screen is both extra large and landscape; an extra-large
        // screen in portrait gets a single-column list. The decorator's second argument follows
        // the same choice: 10 for the grid and 0 for the list.
        boolean isGrid = isScreenExtraLarge() && isScreenLandscape();
        this.recyclerView.setLayoutManager(isGrid ? new GridLayoutManager(getContext(), 2) : new LinearLayoutManager(getContext()));
        this.recyclerView.addItemDecoration(new MmcItemDecorator(10, isGrid ? 10 : 0));

        AdlUserProfileAdapter adapter = new AdlUserProfileAdapter(items, getContext(), R.layout.rv_item_user_profile);
        this.recyclerView.setAdapter(adapter);
    }


    //
    // PRIVATE Methods
    //
    private AdlUserProfileItem[] createItems(String section, AdcUser user)
    {
        // notAvailable and dateFormat are resolved once and reused by every case below.
        List<AdlUserProfileItem> items = new ArrayList<>();
        String notAvailable = getString(R.string.not_available);
        String dateFormat = getString(R.string.date_format);

        // A null user gives null, which onViewCreated treats the same as an empty section.
        if (user == null)
            return null;

        // registry is read without a null check in the registry and physiological cases, so both
        // of those cases need it to be set.
        AdcUserInfoRegistry registry = user.registry;
        switch (section)
        {
            // REGISTRY
            case SECTION_REGISTRY:
            {
                // Name, surname and tax code are added as stored, with no not_available fallback,
                // unlike every other row in this method.
                String name = registry.name;
                String nameTitle = getString(R.string.user_profile_registry_name);
                items.add(new AdlUserProfileItem(nameTitle, name, null));

                String surname = registry.surname;
                String surnameTitle = getString(R.string.user_profile_registry_surname);
                items.add(new AdlUserProfileItem(surnameTitle, surname, null));

                String taxCode = registry.taxCode;
                String taxCodeTitle = getString(R.string.user_profile_registry_tax_code);
                items.add(new AdlUserProfileItem(taxCodeTitle, taxCode, null));

                String birthPlace = registry.birthPlace;
                String birthPlaceTitle = getString(R.string.user_profile_registry_birth_place);
                items.add(new AdlUserProfileItem(birthPlaceTitle, TextUtils.isEmpty(birthPlace) ? notAvailable : birthPlace, null));

                // The birth date is formatted with the localized date_format pattern through
                // Joda's LocalDate.toString(pattern). A null date falls back to not_available.
                String birthDate = registry.birthDate != null
                        ? registry.birthDate.toString(dateFormat)
                        : null;
                String birthDateTitle = getString(R.string.user_profile_registry_birth_date);
                items.add(new AdlUserProfileItem(birthDateTitle, TextUtils.isEmpty(birthDate) ? notAvailable : birthDate, null));
                break;
            }

            // CONTACT
            case SECTION_CONTACTS:
            {
                // Each contact row falls back to not_available. Email rows carry the email action
                // string as the third argument, mobile and phone rows carry the phone action, and
                // all other rows pass null.
                AdcUserInfoContact contacts = user.contact;
                String address = contacts.address;
                String addressTitle = getString(R.string.user_profile_contact_address);
                items.add(new AdlUserProfileItem(addressTitle, TextUtils.isEmpty(address) ? notAvailable : address, null));

                String zipCode = contacts.zipCode;
                String zipCodeTitle = getString(R.string.user_profile_contact_zip_code);
                items.add(new AdlUserProfileItem(zipCodeTitle, TextUtils.isEmpty(zipCode) ? notAvailable : zipCode, null));

                String location = contacts.location;
                String locationTitle = getString(R.string.user_profile_contact_location);
                items.add(new AdlUserProfileItem(locationTitle, TextUtils.isEmpty(location) ? notAvailable : location, null));

                String province = contacts.province;
                String provinceTitle = getString(R.string.user_profile_contact_province);
                items.add(new AdlUserProfileItem(provinceTitle, TextUtils.isEmpty(province) ? notAvailable : province, null));

                String country = contacts.country;
                String countryTitle = getString(R.string.user_profile_contact_country);
                items.add(new AdlUserProfileItem(countryTitle, TextUtils.isEmpty(country) ? notAvailable : country, null));

                String email = contacts.email;
                String emailTitle = getString(R.string.user_profile_contact_email);
                items.add(new AdlUserProfileItem(emailTitle, TextUtils.isEmpty(email) ? notAvailable : email, "it.weltavel.app.action.email"));

                String mobile = contacts.mobile;
                String mobileTitle = getString(R.string.user_profile_contact_mobile_number);
                items.add(new AdlUserProfileItem(mobileTitle, TextUtils.isEmpty(mobile) ? notAvailable : mobile, "it.weltavel.app.action.phone"));

                String phone = contacts.phone;
                String phoneTitle = getString(R.string.user_profile_contact_phone_number);
                items.add(new AdlUserProfileItem(phoneTitle, TextUtils.isEmpty(phone) ? notAvailable : phone, "it.weltavel.app.action.phone"));
                break;
            }

            // REFERENCES
            case SECTION_REFERENCES:
            {
                // Only the first reference is shown. A null or empty array returns null, so the
                // screen shows the empty label.
                if (user.references == null || user.references.length == 0)
                    return null;

                AdcUserInfoReference reference = user.references[0];
                String name = reference.name;
                String nameTitle = getString(R.string.user_profile_reference_name);
                items.add(new AdlUserProfileItem(nameTitle, TextUtils.isEmpty(name) ? notAvailable : name, null));

                String surname = reference.surname;
                String surnameTitle = getString(R.string.user_profile_reference_surname);
                items.add(new AdlUserProfileItem(surnameTitle, TextUtils.isEmpty(surname) ? notAvailable : surname, null));

                String email = reference.email;
                String emailTitle = getString(R.string.user_profile_reference_email);
                items.add(new AdlUserProfileItem(emailTitle, TextUtils.isEmpty(email) ? notAvailable : email, "it.weltavel.app.action.email"));

                String mobile = reference.mobile;
                String mobileTitle = getString(R.string.user_profile_reference_mobile_number);
                items.add(new AdlUserProfileItem(mobileTitle, TextUtils.isEmpty(mobile) ? notAvailable : mobile, "it.weltavel.app.action.phone"));

                String phone = reference.phone;
                String phoneTitle = getString(R.string.user_profile_reference_phone_number);
                items.add(new AdlUserProfileItem(phoneTitle, TextUtils.isEmpty(phone) ? notAvailable : phone, "it.weltavel.app.action.phone"));
                break;
            }

            // PHYSIOLOGICAL
            case SECTION_PHYSIOLOGICAL:
            {
                AdcUserInfoPhysiological physData = user.physiological;
                // The section appears only if physData exists and at least one of these is set:
                // birth date, weight, height, or a gender other than Undefined. For example, a
                // user with only bmi or blood group filled in still gets null.
                if (physData != null && (registry.birthDate != null || physData.weight != 0.0 || physData.height != 0.0 || physData.gender != AdcUserInfoPhysiological.Gender.Undefined))
                {
                    // The age is derived from the registry birth date through getAge, not stored
                    // in physData.
                    String age = registry.birthDate != null
                            ? getAge(registry.birthDate)
                            : null;
                    String ageTitle = getString(R.string.user_profile_phys_data_age);
                    items.add(new AdlUserProfileItem(ageTitle, TextUtils.isEmpty(age) ? notAvailable : age, null));

                    // Male and Female map to their own labels. Any other value, including
                    // Undefined, uses the undefined label.
                    String gender = getString(
                            physData.gender == AdcUserInfoPhysiological.Gender.Male
                                    ? R.string.user_profile_gender_male
                                    : physData.gender == AdcUserInfoPhysiological.Gender.Female
                                    ? R.string.user_profile_gender_female
                                    : R.string.user_profile_gender_undefined
                    );
                    String genderTitle = getString(R.string.user_profile_phys_data_gender);
                    items.add(new AdlUserProfileItem(genderTitle, TextUtils.isEmpty(gender) ? notAvailable : gender, null));

                    // A zero height counts as not recorded. Otherwise the raw number and the
                    // centimetres label are passed into the format resource.
                    String height = physData.height == 0
                            ? null
                            : getString(R.string.user_profile_phys_data_height_value, physData.height, getString(AdcMeasureView.Unit.Centimeters.label));
                    String heightTitle = getString(R.string.user_profile_phys_data_height);
                    items.add(new AdlUserProfileItem(heightTitle, TextUtils.isEmpty(height) ? notAvailable : height, null));

                    // Unlike height, the weight is turned into a string and passed through
                    // AdcMeasureView.showValue with the BodyWeightKg measure before formatting.
                    String weight = physData.weight == 0
                            ? null
                            : getString(R.string.user_profile_phys_data_weight_value, AdcMeasureView.showValue(AdcMeasureModel.Measure.BodyWeightKg, String.valueOf(physData.weight)), getString(AdcMeasureView.Unit.Kilograms.label));
                    String weightTitle = getString(R.string.user_profile_phys_data_weight);
                    items.add(new AdlUserProfileItem(weightTitle, TextUtils.isEmpty(weight) ? notAvailable : weight, null));

                    // As with height and weight, a zero bmi or waist counts as not recorded and
                    // shows not_available.
                    String bmi = physData.bmi == 0
                            ? null
                            : getString(R.string.user_profile_phys_data_weight_value, AdcMeasureView.showValue(AdcMeasureModel.Measure.BodyMassIndexKgmq, String.valueOf(physData.bmi)), getString(AdcMeasureView.Unit.KilogramsPerSquaredMeters.label));
                    String bmiTitle = getString(R.string.user_profile_phys_data_bmi);
                    items.add(new AdlUserProfileItem(bmiTitle, TextUtils.isEmpty(bmi) ? notAvailable : bmi, null));

                    String waist = physData.waist == 0
                            ? null
                            : getString(R.string.user_profile_phys_data_waist_value, AdcMeasureView.showValue(AdcMeasureModel.Measure.BodyMassIndexKgmq, String.valueOf(physData.waist)), getString(AdcMeasureView.Unit.Centimeters.label));
                    String waistTitle = getString(R.string.user_profile_phys_data_waist);
                    items.add(new AdlUserProfileItem(waistTitle, TextUtils.isEmpty(waist) ? notAvailable : waist, null));

                    // The blood group is shown by its id; a null group shows not_available.
                    String bloodGroup = physData.bloodGroup == null
                            ? null
                            : physData.bloodGroup.id;
                    String bloodGroupTitle = getString(R.string.user_profile_phys_data_blood_group);
                    items.add(new AdlUserProfileItem(bloodGroupTitle, TextUtils.isEmpty(bloodGroup) ? notAvailable : bloodGroup, null));
                }
                else return null;
                break;
            }

            // Unknown section keys yield null, which leads to the empty label.
            default:
                return null;
        }

        // EMPTY_ARRAY only supplies the element type. Since the list is never empty here, toArray
        // allocates a new array sized to the list.
        return items.toArray(AdlUserProfileItem.EMPTY_ARRAY);
    }

    /**
     * Chooses the largest unit that fits, always measured up to today: under 31 days it reports
     * days, otherwise under 12 whole months it reports months, otherwise years. getQuantityString
     * picks the plural form from the count, which is passed twice: once to choose the form and
     * once as the format argument.
     */
    private String getAge(LocalDate localDate)
    {
        // Age in days
        Days days = Days.daysBetween(localDate, LocalDate.now());
        if (days.getDays() < 31)
            return getResources().getQuantityString(R.plurals.number_of_days, days.getDays(), days.getDays());

        // Age in months
        Months months = Months.monthsBetween(localDate, LocalDate.now());
        // Months are checked only after days, so a birth date 45 days ago gives 45 days, which
        // fails the first check, then 1 whole month, reported as 1 month.
        if (months.getMonths() < 12)
            return getResources().getQuantityString(R.plurals.number_of_months, months.getMonths(), months.getMonths());

        // Age in years
        Years years = Years.yearsBetween(localDate, LocalDate.now());
        // Counts whole years, so someone aged 3 years and 11 months is reported as 3 years.
        return getResources().getQuantityString(R.plurals.number_of_years, years.getYears(), years.getYears());
    }
}
