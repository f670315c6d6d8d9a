/*
 * Repository for CellForCdma entities keyed by String ids; the CDMA transfer saves pages here.
 */
package com.valdanix.db.transfer.data.dao;

import com.valdanix.db.transfer.data.model.CellForCdma;
import com.valdanix.util.mongo.BaseMongoRepository;

public interface CellForCdmaDao extends BaseMongoRepository<CellForCdma, String>{

}
