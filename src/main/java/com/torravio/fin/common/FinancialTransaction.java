/*
 * The constructor does all the work. It builds one Posting per item, from the request's items or,
 * for a reverse, from the named message's unreversed movements, and checks every posting against
 * its account before anything is saved. It then writes movements, balances and receivables and
 * runs the configured end commands on the voucher. TransactionData and BalanceData are installed
 * first, so account and balance reads during the posting go through them. Each Posting carries
 * what check may change, its amount and owed part, on to write.
 */
package com.torravio.fin.common;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountbalance;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.acco.receive.TreceiveaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.fin.Ttariff;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.view.acco.AccountBalances;

/**
 * Posts a financial request. Each item takes its side from the definition of its item in the
 * request's transaction (swapped with changedebitbycredit) and, when it has no amount, its fee from
 * its tariff on the channel; a tariff whose item the request lacks is charged to the first item's
 * account. Each item becomes a movement under the message id and moves its account's balance. A
 * reverse request undoes the movements of the message that it names. Refused: a cancelled account
 * (DVI001), a blocked one (DVI011), a debit above the available balance (DVI004) unless the item's
 * definition leaves the uncovered part owed. Then the transaction's end commands run.
 */
public class FinancialTransaction {

	private static final String DEBIT = "D";

	private static final String CREDIT = "C";

	/** The status of a cancelled account, and the operating condition of a blocked one. */
	private static final String CANCELLED = "003";

	private static final String BLOCKED = "BLQ";

	/** cuentaporcobrar of an item whose uncovered debit is left owed, and of one that collects. */
	private static final String LEAVES_OWED = "1";

	private static final String COLLECTS_OWED = "2";

	/**
	 * Only movements not yet reversed, in sequence order; once a message is reversed its movements
	 * carry reversado and a second reverse finds none, giving FIN003.
	 */
	private static final String HQL_MOVEMENTS = "from com.torravio.hb.persistence.fin.Tmovement t where t.pk.numeromensaje = :message "
			+ "and t.reversado is null order by t.pk.smovimiento";

	private static final String HQL_OWED = "from com.torravio.hb.persistence.acco.receive.Treceiveaccount t where t.pk.cpersona_compania = :company "
			+ "and t.pk.ccuenta = :account and t.rubro_cobro = :item and t.fcobro is null order by t.pk.scobro";

	private static final String HQL_LAST_OWED = "select max(t.pk.scobro) from com.torravio.hb.persistence.acco.receive.Treceiveaccount t "
			+ "where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account";

	private final FinancialRequest request;

	public FinancialTransaction(FinancialRequest request) throws Exception {
		this(request, new TransactionData(), new BalanceData());
	}

	public FinancialTransaction(FinancialRequest request, TransactionData transactionData, BalanceData balanceData) throws Exception {
		this.request = request;
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		List<Posting> postings = request.isReverse() ? reversal() : postings();
		check(postings);
		Voucher voucher = new Voucher(request, write(postings));
		transactionData.setFinancialTransaction(this);
		// A missing key yields null and then no command runs; the value is a comma-separated list
		// of class names, run in order.
		String commands = PropertiesHandler.getConfig("commands").getString(
				"end." + request.getSubsystem() + "." + request.getTransaction() + "." + request.getVersion());
		for (String name : commands == null ? new String[0] : commands.split(",")) {
			// Each named class must implement EndTransactionCommand and have a reachable
			// no-argument constructor; a bad name throws here, after write has run.
			EndTransactionCommand command = (EndTransactionCommand) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
			if (request.isReverse()) {
				command.executeReverse(voucher);
			} else {
				command.executeNormal(voucher);
			}
		}
	}

	/** What the posting answers: its request, with the last movement sequence that it wrote. */
	public FinancialRequest getFinancialResponse() {
		return request;
	}

	private List<Posting> postings() throws Exception {
		List<ItemRequest> items = new ArrayList<ItemRequest>(request.getItems());
		List<Ttariff> tariffs = FinancialHelper.getInstance().getTariffs(request.getSubsystem(), request.getTransaction(),
				request.getVersion(), request.getChannel());
		// The amount that a fee is computed on: the first amount of the request.
		BigDecimal nominal = BigDecimal.ZERO;
		// Walking backward, each non-null amount overwrites the earlier pick, so the last one kept
		// is the first: amounts [null, 50, 20] give 50, and all null gives zero.
		for (int i = items.size() - 1; i >= 0; i--) {
			nominal = items.get(i).getAmount() == null ? nominal : items.get(i).getAmount();
		}
		for (Ttariff tariff : tariffs) {
			// A tariff item missing from the request is appended on the first item's account and
			// currency with no amount, so the loop below gives it the tariff's fee; an empty
			// request gets no such items.
			if (!items.isEmpty() && !carries(items, tariff.getPk().getRubro())) {
				ItemRequest first = items.get(0);
				items.add(new ItemRequest(tariff.getPk().getRubro(), first.getAccountcompany(), first.getAccount(), Constant.BD_SUBACCOUNT,
						null, first.getCurrency()));
			}
		}
		Transaction transaction = new Transaction(request.getSubsystem(), request.getTransaction(), request.getVersion());
		List<Posting> postings = new ArrayList<Posting>();
		for (ItemRequest item : items) {
			Titemdefinition definition = transaction.getTitemdefinition(item.getItem());
			// Every item, appended tariff items included, must be defined in the transaction, or
			// FIN001 refuses the posting.
			if (definition == null) {
				throw new TorravioException("FIN001", "RUBRO {0} NO DEFINIDO EN LA TRANSACCION {1}",
						new Object[] { item.getItem(), request.getRealtransaction() });
			}
			// The flag flips the defined side: a D item with changedebitbycredit set posts as C,
			// and a C item posts as D.
			boolean debit = DEBIT.equals(definition.getDebitocredito()) != request.isChangedebitbycredit();
			Posting posting = new Posting(item, account(item), debit ? DEBIT : CREDIT, item.getAmount(), definition.getCgrupobalance());
			posting.cuentaporcobrar = definition.getCuentaporcobrar();
			// Collecting runs before the fee step, so an item with no amount takes the sum of its
			// pending receivables and falls to the tariff only if that sum is zero.
			if (COLLECTS_OWED.equals(posting.cuentaporcobrar)) {
				collect(posting);
			}
			if (posting.amount == null || posting.amount.signum() == 0) {
				Ttariff tariff = tariff(tariffs, item.getItem());
				// The fee is computed on the nominal amount found above, not on this item's own
				// amount; with no tariff for the item it posts zero.
				posting.amount = tariff == null ? BigDecimal.ZERO : FinancialHelper.getInstance().calculateTariff(tariff, posting.account, nominal);
			}
			postings.add(posting);
		}
		return postings;
	}

	private static Ttariff tariff(List<Ttariff> tariffs, Integer item) {
		for (Ttariff tariff : tariffs) {
			if (tariff.getPk().getRubro().equals(item)) {
				return tariff;
			}
		}
		return null;
	}

	private static boolean carries(List<ItemRequest> items, Integer item) {
		for (ItemRequest element : items) {
			if (element.getItem().equals(item)) {
				return true;
			}
		}
		return false;
	}

	/** The account's pending receivables of the item: collected by it, their sum its amount when it has none. */
	private void collect(Posting posting) {
		UtilHB utilHB = new UtilHB(HQL_OWED);
		utilHB.setInteger("company", posting.item.getAccountcompany());
		utilHB.setString("account", posting.item.getAccount());
		utilHB.setInteger("item", posting.item.getItem());
		posting.collected = utilHB.getList();
		BigDecimal sum = BigDecimal.ZERO;
		// The collected list stays on the posting so write can stamp each receivable with the
		// accounting date; a given amount is kept, and the sum is used only when the amount is
		// null or zero.
		for (Treceiveaccount owed : posting.collected) {
			sum = sum.add(owed.getValor());
		}
		posting.amount = posting.amount == null || posting.amount.signum() == 0 ? sum : posting.amount;
	}

	private List<Posting> reversal() {
		UtilHB utilHB = new UtilHB(HQL_MOVEMENTS);
		utilHB.setString("message", request.getMessageidreverse());
		List<Tmovement> movements = utilHB.getList();
		if (movements.isEmpty()) {
			throw new TorravioException("FIN003", "NO HAY MOVIMIENTOS DEL MENSAJE {0} POR REVERSAR", new Object[] { request.getMessageidreverse() });
		}
		List<Posting> postings = new ArrayList<Posting>();
		for (Tmovement movement : movements) {
			// The reversal posts the original account amount in the original currency on the same
			// item and balance group, with only the side swapped; changedebitbycredit and tariffs
			// play no part.
			ItemRequest item = new ItemRequest(movement.getRubro(), movement.getCpersona_compania(), movement.getCcuenta(),
					Constant.BD_SUBACCOUNT, movement.getValormonedacuenta(), movement.getCmoneda());
			Posting posting = new Posting(item, account(item), DEBIT.equals(movement.getDebitocredito()) ? CREDIT : DEBIT,
					movement.getValormonedacuenta(), movement.getCgrupobalance());
			posting.reversed = movement;
			postings.add(posting);
		}
		return postings;
	}

	private Taccount account(ItemRequest item) {
		// Reads go through TransactionData, so an account is fetched once per company and account
		// and every posting on it shares the same Taccount object; a missing row fails with
		// FIN002.
		Taccount account = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
		if (account == null) {
			throw new TorravioException("FIN002", "NO EXISTE LA CUENTA {0}", new Object[] { item.getAccount() });
		}
		return account;
	}

	/** Refuses the posting, before anything is written, if an account may not take its movement. */
	private void check(List<Posting> postings) {
		// Tracks a running available balance per account, so several debits on one account are
		// checked against what earlier postings left: with 100 available, debits of 60 and 50
		// refuse the second.
		Map<Taccount, BigDecimal> available = new HashMap<Taccount, BigDecimal>();
		for (Posting posting : postings) {
			Taccount account = posting.account;
			if (CANCELLED.equals(account.getCestatuscuenta())) {
				throw new TorravioException("DVI001", "LA CUENTA {0} ESTA CANCELADA", new Object[] { account.getPk().getCcuenta() });
			}
			if (BLOCKED.equals(account.getCcondicionoperativa())) {
				throw new TorravioException("DVI011", "LA CUENTA {0} ESTA BLOQUEADA", new Object[] { account.getPk().getCcuenta() });
			}
			// The stored balance is read once per account at the current expiry date; later
			// postings on that account use the running figure.
			BigDecimal left = available.containsKey(account) ? available.get(account)
					: new AccountBalances(account, ApplicationDates.DEFAULT_EXPIRY_DATE).getAvailable();
			// Only debits are compared; a credit raises the running balance for the postings after
			// it. A reversal posting has no cuentaporcobrar, so its excess debit is always
			// refused.
			if (DEBIT.equals(posting.side) && posting.amount.compareTo(left) > 0) {
				if (!LEAVES_OWED.equals(posting.cuentaporcobrar)) {
					throw new TorravioException("DVI004", "SALDO DISPONIBLE INSUFICIENTE EN LA CUENTA {0}",
							new Object[] { account.getPk().getCcuenta() });
				}
				// The covered part is the available balance floored at zero: a debit of 100 with
				// 30 available posts 30 and leaves 70 owed; with -10 available it posts 0 and owes
				// 100.
				posting.owed = posting.amount.subtract(left.max(BigDecimal.ZERO));
				posting.amount = posting.amount.subtract(posting.owed);
			}
			available.put(account, DEBIT.equals(posting.side) ? left.subtract(posting.amount) : left.add(posting.amount));
		}
	}

	private List<Item> write(List<Posting> postings) {
		// The request's own accounting date wins; otherwise the origin branch's current accounting
		// date is used for every movement and collection stamp.
		Date date = request.getAccountingdate() != null ? request.getAccountingdate()
				: FinancialHelper.getInstance().getAccountingdate(request.getCompany(), request.getOriginbranch()).getFcontable();
		// Sequences continue after the request's sequencemovement: starting at 3, two postings
		// take 4 and 5, and the request is left at 5 for getFinancialResponse.
		int sequence = request.getSequencemovement() == null ? 0 : request.getSequencemovement();
		List<Item> items = new ArrayList<Item>();
		for (Posting posting : postings) {
			TmovementKey key = new TmovementKey();
			key.setNumeromensaje(request.getMessageId());
			key.setSmovimiento(++sequence);
			Tmovement movement = new Tmovement();
			movement.setPk(key);
			movement.setFcontable(date);
			movement.setNumerocomprobante(request.getAccountinNumber() == null ? request.getMessageId() : request.getAccountinNumber());
			movement.setNumerodocumento(request.getDocument());
			movement.setCcuenta(posting.item.getAccount());
			movement.setCpersona_compania(posting.item.getAccountcompany());
			movement.setRubro(posting.item.getItem());
			movement.setDebitocredito(posting.side);
			movement.setCgrupobalance(posting.group);
			movement.setCmoneda(posting.item.getCurrency() == null ? posting.account.getCmoneda() : posting.item.getCurrency());
			movement.setValormonedacuenta(posting.amount);
			movement.setValormonedaoficial(posting.amount);
			movement.setDetalle(request.getDescription());
			Helper.save(movement);
			Taccountbalance balance = TransactionBalance.getBalanceData().getBalance(movement.getCpersona_compania(), movement.getCcuenta());
			// The book balance moves by the possibly cut amount, so the owed part of a debit never
			// reaches saldocontable.
			balance.setSaldocontable(DEBIT.equals(posting.side) ? balance.getSaldocontable().subtract(posting.amount)
					: balance.getSaldocontable().add(posting.amount));
			// A balance the session already holds is left to be flushed with it; only one it does
			// not hold is saved here.
			if (!Helper.getSession().contains(balance)) {
				Helper.save(balance);
			}
			if (posting.owed != null) {
				owe(posting);
			}
			for (Treceiveaccount owed : posting.collected) {
				owed.setFcobro(date);
				TransactionHelper.getTransactionData().addTreceiveaccount(owed);
			}
			// The reversed original gets reversado set to 1, which drops it from HQL_MOVEMENTS for
			// any later reverse.
			if (posting.reversed != null) {
				posting.reversed.setReversado("1");
			}
			items.add(new Item(movement));
		}
		request.setSequencemovement(sequence);
		return items;
	}

	/** Leaves the uncovered part of the posting owed by its account, for the request's document. */
	private void owe(Posting posting) {
		UtilHB utilHB = new UtilHB(HQL_LAST_OWED);
		utilHB.setInteger("company", posting.item.getAccountcompany());
		utilHB.setString("account", posting.item.getAccount());
		// The new receivable takes the account's highest sequence over all items plus one, or 1
		// when there is none: after 4 it is 5. It is saved and also recorded in TransactionData
		// alongside the collected ones.
		Integer last = (Integer) utilHB.getObject();
		TreceiveaccountKey key = new TreceiveaccountKey();
		key.setCcuenta(posting.item.getAccount());
		key.setCpersona_compania(posting.item.getAccountcompany());
		key.setScobro(last == null ? 1 : last + 1);
		Treceiveaccount owed = new Treceiveaccount();
		owed.setPk(key);
		owed.setRubro_cobro(posting.item.getItem());
		owed.setNumerodocumento(request.getDocument());
		owed.setValor(posting.owed);
		Helper.save(owed);
		TransactionHelper.getTransactionData().addTreceiveaccount(owed);
	}

	/** An item on its way to a movement. */
	private static class Posting {

		private final ItemRequest item;

		private final Taccount account;

		private final String side;

		private final String group;

		private BigDecimal amount;

		private String cuentaporcobrar;

		/**
		 * Non-null only when check left part of a debit owed; write then creates the receivable.
		 */
		private BigDecimal owed;

		private List<Treceiveaccount> collected = new ArrayList<Treceiveaccount>();

		private Tmovement reversed;

		Posting(ItemRequest item, Taccount account, String side, BigDecimal amount, String group) {
			this.item = item;
			this.account = account;
			this.side = side;
			this.amount = amount;
			this.group = group;
		}
	}
}
