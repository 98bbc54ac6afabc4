/*
 * Keeps two independent LiveData arrays of caring proxies, one for users and one for groups, so
 * screens can observe each list separately; the setters publish and the getters expose them
 * read-only.
 */
package it.weltavel.app.view.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import it.norsalio.adl.core.engine.model.AdcCaringProxy;

public class AdlCaringProxiesViewModel extends ViewModel {
    private final MutableLiveData<AdcCaringProxy[]> caringUsersMld = new MutableLiveData<>();
    private final MutableLiveData<AdcCaringProxy[]> caringGroupsMld = new MutableLiveData<>();

    public void setCaringUsers(AdcCaringProxy[] caringUsers) {
        // Uses setValue, so this and setCaringGroups must run on the main thread; a null array is
        // stored as the value.
        caringUsersMld.setValue(caringUsers);
    }

    public LiveData<AdcCaringProxy[]> getCaringUsers() {
        return caringUsersMld;
    }

    public void setCaringGroups(AdcCaringProxy[] caringGroups) {
        caringGroupsMld.setValue(caringGroups);
    }

    public LiveData<AdcCaringProxy[]> getCaringGroups() {
        return caringGroupsMld;
    }
}
