/*
 * Repository for CellForGsm entities keyed by String ids; the GSM transfer saves pages here.
 */
package com.valdanix.db.transfer.data.dao;

import com.valdanix.db.transfer.data.model.CellForGsm;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface CellForGsmDao extends BaseMongoRepository<CellForGsm, String>{

}
