/*
 * Copies the bs_460 table into the CellForGsm repository in ID order and resumes from an offset
 * kept in the central cache. produceFunc counts rows once, then queues LIMIT offset,size pages
 * mapped onto CellForGsm beans. The base class's consumer saves each page through onConsume, which
 * also advances the cached offset. This table carries MNC, AC and CI where the CDMA table has SID,
 * NID and BID.
 */
package com.valdanix.db.transfer.data.service;

import com.valdanix.common.service.ICentralCacheService;
import com.valdanix.db.transfer.data.dao.CellForGsmDao;
import com.valdanix.db.transfer.data.model.CellForGsm;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CellForGsmTransferService extends AbsTransferService<CellForGsm> {
	
	@Autowired
	private EntityManager entityManager;
	
	@Autowired
	private CellForGsmDao cellInfoDao;
	
	/**
	 * Hides the inherited ccs field, and both are injected; the offset key goes through this one,
	 * while the base start writes the finished flag through its own field.
	 */
	@Autowired
	protected ICentralCacheService ccs;
	
	/**
	 * Holds the offset of the next unsaved row, so a new run resumes after the last saved page.
	 */
	private static final String index_key = "db.transfer.gsm.index";

	@Override
	protected String getCcsKey() {
		return "db.transfer.gsm.isFinished";
	}

	@Override
	protected void produceFunc() throws Exception {
		
		String tableName = "bs_460";
		
		// When the table is absent the producer returns without error, so start caches the
		// finished flag anyway.
		if(!existTable(entityManager, tableName)) {
			return;
		}
		
		String sql = String.format("select count(1) from %s", tableName);
		Query query = entityManager.createNativeQuery(sql);
		
		// Taken once; rows added later beyond this count are not read in this run.
		int size = Integer.parseInt(query.getResultList().get(0).toString());
		
		StringBuilder sbSqlFormat = new StringBuilder("");
		sbSqlFormat.append(" select               ")
			.append("     ID id,           ")
			.append("     MCC mcc,         ")
			.append("     MNC mnc,         ")
			.append("     AC ac,           ")
			.append("     CI ci,           ")
			.append("     Ver ver,         ")
			.append("     Radius radius,   ")
			.append("     Address address, ")
			.append("     Lat lat,         ")
			.append("     Lng lng,         ")
			.append("     REF ref,         ")
			.append("     Roads roads,     ")
			.append("     Lata lata,       ")
			.append("     Lnga lnga,       ")
			.append("     Latb latb,       ")
			.append("     Lngb lngb,       ")
			.append("     Latg latg,       ")
			.append("     Lngg lngg,       ")
			.append("     RID rid,         ")
			.append("     RIDS rids        ")
			.append(" from %s ")
			.append(" order by ID LIMIT %s,%s");
		
		Integer index = ccs.getObject(index_key, Integer.class);
		if(index == null ) {
			// A missing offset means nothing has been saved yet, so reading starts at the first
			// row.
			index = 0 ;
		}
		
		while (index < size ) {
			
			// With offset 30000 and PAGE_SIZE 10000 this fetches rows 30000 to 39999 in ID order.
			sql = String.format(sbSqlFormat.toString(), tableName, index, getPageSize());
			query = entityManager.createNativeQuery(sql);
			// Types each alias and fills CellForGsm properties by alias name. CI is read as LONG,
			// unlike the INTEGER columns around it.
			query.unwrap(SQLQuery.class)
				  .addScalar("id",StandardBasicTypes.STRING)
				  .addScalar("mcc",StandardBasicTypes.INTEGER)
				  .addScalar("mnc",StandardBasicTypes.INTEGER)
				  .addScalar("ac",StandardBasicTypes.INTEGER)
				  .addScalar("ci",StandardBasicTypes.LONG)
				  .addScalar("ver",StandardBasicTypes.INTEGER)
				  .addScalar("radius",StandardBasicTypes.INTEGER)
				  .addScalar("address",StandardBasicTypes.STRING)
				  .addScalar("lat",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("lng",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("ref",StandardBasicTypes.INTEGER)
				  .addScalar("roads",StandardBasicTypes.STRING)
				  .addScalar("lata",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("lnga",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("latb",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("lngb",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("latg",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("lngg",StandardBasicTypes.BIG_DECIMAL)
				  .addScalar("rid",StandardBasicTypes.INTEGER)
				  .addScalar("rids",StandardBasicTypes.BIG_INTEGER)
				  .setResultTransformer(Transformers.aliasToBean(CellForGsm.class));
			
			List<CellForGsm> rows = query.getResultList();
			
			if(!CollectionUtils.isEmpty(rows)) {
				LOG.info("read table:{} , index:{} , size:{}", tableName, index, rows.size());
				onProduce(rows);
				// Advances by rows queued; with 25000 rows and no stored offset, pages start at 0,
				// 10000 and 20000, and the loop stops at 25000.
				index = index + rows.size();
			} else {
				// Rows deleted after the count leave fewer rows than counted.
				break;
			}
		}
		
		LOG.info("procude count:{}", count);
	}
	
	@Override
	protected void onConsume(List<CellForGsm> list) throws Exception {
		// Saves the whole page in one repository call. Only then does the stored offset grow by the
		// page's rows, so a page that was queued but not saved is read again on resume.
		cellInfoDao.save(list);
		// Runs only on the consumer thread after the producer has already read the key, so the
		// read and write of the offset do not interleave with it.
		Integer index = ccs.getObject(index_key, Integer.class);
		ccs.putObject(index_key, (index == null ? 0 : index) + list.size());
	}

}
