/*
 * Declares the account-table operations, including replacing only the stored identity and reading
 * back a single account.
 */
package it.norsalio.adl.core.engine.model.db.dao;

import it.norsalio.adl.core.engine.model.AdcAccount;
import it.norsalio.adl.core.engine.model.AdcIdentity;

public interface AdcDaoAccount {

    long insert(AdcAccount account);

    void delete(AdcAccount account);

    int update(AdcAccount account);

    void updateIdentity(AdcIdentity data);

    void clearTable();

    AdcAccount getAccount();

}
