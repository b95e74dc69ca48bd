/*
 * Runs a subclass's prepare, then every pending account in turn under a savepoint of the thread's
 * JDBC connection, then the subclass's finish. The account being worked on travels in the
 * BatchRequest, which the commands, the action lookup and the result write all read from there. A
 * failing account is rolled back to its savepoint, and the thread's session and balance cache are
 * reset, so the remaining accounts start from what the database holds; its result row is still
 * written afterwards.
 */
package com.torravio.batch.helper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Tprocessbatchaccount;

/**
 * The processing step of an end-of-day batch: prepare gives the pending accounts in rSet (rows of
 * account and company); each one is processed by the batch's ProcessorAccountBatchCommands with the
 * actions registered for it, and its result is written to tcuentafechacontable for the accounting
 * date and the batch transaction: cresultado '0' when it succeeded, '1' when it failed (what it
 * did is then undone, and the next accounts go on); then finish.
 */
public abstract class AbstractBatchProcessorCommand {

	protected static final TorravioLogger LOG = TorravioLogger.getLogger();

	private static final String HQL_ACTIONS = "from com.torravio.hb.persistence.acco.Tprocessbatchaccount t where t.pk.ccuenta = :account "
			+ "and t.pk.cpersona_compania = :company and t.pk.fproceso = :processdate and t.pk.csubsistema = :subsystem "
			+ "and t.csubsistema_transaccion = :subsystem_transaction and t.ctransaccion = :transaction and t.versiontransaccion = :version";

	private static final String SQL_UPDATE_RESULT = "update tcuentafechacontable set fultimocierre = :processdate, cresultado = :result "
			+ "where ccuenta = :account and cpersona_compania = :company and csubsistema = :subsystem "
			+ "and csubsistema_transaccion = :subsystem_transaction and ctransaccion = :transaction and versiontransaccion = :version";

	private static final String SQL_INSERT_RESULT = "insert into tcuentafechacontable (ccuenta, cpersona_compania, csubsistema, "
			+ "csubsistema_transaccion, ctransaccion, versiontransaccion, fultimocierre, cresultado) "
			+ "values (:account, :company, :subsystem, :subsystem_transaction, :transaction, :version, :processdate, :result)";

	/**
	 * Set by prepare before process reads it; each row holds the account at index 0 and the
	 * company as an Integer at index 1, and process closes it.
	 */
	protected ScrollableResults rSet;

	public abstract void prepare(GeneralRequest pGeneralRequest) throws Exception;

	public abstract void finish() throws Exception;

	protected void registerlog(BatchRequest pBatchRequest, BigDecimal pCount, GeneralRequest pGeneralRequest) {
		LOG.info("Proceso " + pGeneralRequest.getRealtransaction() + " del " + pBatchRequest.getAccountingdate() + ": " + pCount
				+ " cuentas por procesar");
	}

	/** Processes the pending accounts with the commands. */
	public void process(Detail pDetail, List<ProcessorAccountBatchCommand> pCommands) throws Exception {
		BatchRequest batch = pDetail.getBatchrequest();
		// The registrations reach the database before the native SQL of prepare reads them.
		Helper.flushTransaction();
		prepare(pDetail);
		// Every row is copied into memory and the scroll is closed in the finally, even when
		// reading fails, before any account's work starts.
		List<Object[]> accounts = new ArrayList<Object[]>();
		try {
			while (rSet.next()) {
				accounts.add(rSet.get());
			}
		} finally {
			rSet.close();
		}
		for (Object[] row : accounts) {
			// The commands and the actions and result methods all take the account from the batch
			// request, so it is set before any of them runs.
			batch.setAccount((String) row[0]);
			Connection connection = Helper.getConnection();
			// A savepoint per account means a failure undoes only this account's work, and the
			// earlier accounts' changes stay in the transaction.
			Savepoint savepoint = connection.setSavepoint();
			String result = "0";
			try {
				Map<String, BatchActionBean> actions = actions(batch, (Integer) row[1]);
				for (ProcessorAccountBatchCommand command : pCommands) {
					command.execute(pDetail, actions);
				}
				// Flushing inside the try brings this account's pending database errors out here,
				// where they are caught and undone with the rest of its work.
				Helper.flushTransaction();
			} catch (Exception e) {
				LOG.error("Cuenta " + row[0] + ": " + e);
				connection.rollback(savepoint);
				// After the rollback the session's cached entities and the thread's cached balance
				// rows no longer match the database, so both are dropped before the next account
				// reads them.
				Helper.getSession().clear();
				TransactionBalance.setBalanceData(new BalanceData());
				result = "1";
			}
			// Written outside the try, so a failed account records '1' on the connection after its
			// rollback.
			result(batch, (Integer) row[1], result);
		}
		finish();
	}

	/**
	 * Loads the account's registrations for the batch's accounting date, subsystem and transaction
	 * into a map by process code; with none registered the map is empty and every process looks
	 * absent to the commands.
	 */
	private static Map<String, BatchActionBean> actions(BatchRequest pBatch, Integer pCompany) {
		UtilHB utilHB = new UtilHB(HQL_ACTIONS);
		utilHB.setString("account", pBatch.getAccount());
		utilHB.setInteger("company", pCompany);
		utilHB.setDate("processdate", pBatch.getAccountingdate());
		utilHB.setString("subsystem", pBatch.getSubsystem());
		utilHB.setString("subsystem_transaction", pBatch.getTransactionSubsystem());
		utilHB.setString("transaction", pBatch.getTransactionCode());
		utilHB.setString("version", pBatch.getTransactionversion());
		Map<String, BatchActionBean> actions = new HashMap<String, BatchActionBean>();
		List<Tprocessbatchaccount> registered = utilHB.getList();
		for (Tprocessbatchaccount action : registered) {
			actions.put(action.getPk().getCproceso(), action);
		}
		return actions;
	}

	/**
	 * The update runs first; when it touches no row the account has no result for this transaction
	 * yet, and one is inserted. On an account's first run the update gives 0 and the insert writes
	 * the row; a later run updates that row.
	 */
	private static void result(BatchRequest pBatch, Integer pCompany, String pResult) {
		if (bind(Helper.createSQLQuery(SQL_UPDATE_RESULT), pBatch, pCompany, pResult).executeUpdate() == 0) {
			bind(Helper.createSQLQuery(SQL_INSERT_RESULT), pBatch, pCompany, pResult).executeUpdate();
		}
	}

	@SuppressWarnings("deprecation")
	private static SQLQuery bind(SQLQuery pQuery, BatchRequest pBatch, Integer pCompany, String pResult) {
		pQuery.setString("account", pBatch.getAccount());
		pQuery.setInteger("company", pCompany);
		pQuery.setString("subsystem", pBatch.getSubsystem());
		pQuery.setString("subsystem_transaction", pBatch.getTransactionSubsystem());
		pQuery.setString("transaction", pBatch.getTransactionCode());
		pQuery.setString("version", pBatch.getTransactionversion());
		pQuery.setDate("processdate", pBatch.getAccountingdate());
		pQuery.setString("result", pResult);
		return pQuery;
	}
}
