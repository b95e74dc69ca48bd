/*
 * Posts a card-network financial message against the principal account linked to a card.
 * executeNormal finds that account, builds the duplicate key in detalle and calls syncMethod.
 * syncMethod coordinates messages with the same REFERENCE through StandInReferences, checks
 * earlier movements with verifyProcess and posts through processNormalEvent, processTransaction
 * and processFinancial. Those methods build a FinancialRequest from a configured event and pass it
 * to FinancialTransaction. setBalance then writes the accountant and available balances back into
 * the detail. The instance fields detalle and message are set in executeNormal and read by later
 * methods, so those methods depend on executeNormal having filled them for the current message.
 */
package com.torravio.debitcard;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.debitcard.atm.JTMBBTypes;
import com.torravio.debitcard.common.DebitCardHelper;
import com.torravio.debitcard.fininter.StandInBBTypes;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountcard;
import com.torravio.hb.persistence.loc.Tbranchoffice;
import com.torravio.hb.persistence.loc.TbranchofficeKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;

import org.apache.commons.configuration.Configuration;

public class JTMProcess extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    /**
     * Prefix for the accounting number when processFinancial swaps debit and credit.
     */
    private static final String REVERT = "R";

    /**
     * Finds the card-to-account view row for a company and card number, limited to the default
     * expiry timestamp and to rows whose principal equals Constant.BD_ONE_INTEGER as a string.
     */
    private static final String HQL_CARD = "FROM Tviewaccountcard o  WHERE o.pk.cpersona_compania=:cpersona_compania AND o.pk.numerotarjeta=:numerotarjeta " +
                                           " AND o.pk.fhasta =:fhasta " +
                                           " AND o.principal =:principal ";

    /**
     * Counts distinct message numbers among movements that carry a given detalle on a given
     * account; verifyProcess reads this count as its duplicate check.
     */
    private static final String HQL_MOVIMENT = "select count(distinct tmv.pk.numeromensaje) from com.torravio.hb.persistence.fin.Tmovement tmv where tmv.detalle=:detalle and tmv.ccuenta=:vcuenta ";

    /**
     * One static lock shared by every instance; it guards only the registration call on
     * StandInReferences, not the posting.
     */
    private static Object objlock = new Object();

    /**
     * Holds the duplicate key of the message in progress; existDocument and obtainFinancialRequest
     * read it from the instance instead of receiving it as an argument.
     */
    private String detalle;

    private String message;

    @Override
    public Detail executeNormal(Detail detail) throws Exception
    {
        // getAccountFromCard throws TDD002 when the card has no principal account, which ends the
        // call before any reference is registered.
        String numerotarjeta = detail.findFieldByNameCreate("CARD").getStringValue().trim();
        Tviewaccountcard viewaccountcard = this.getAccountFromCard(detail.getCompany(), numerotarjeta);

        if (viewaccountcard != null)
        {

            BigDecimal amount = detail.findFieldByNameCreate("AMOUNT").getBigDecimalValue();
            // AMOUNT arrives in cents; for example 12345 becomes 123.45, rounded half-up to two
            // decimals.
            amount = amount.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
            String referencia = detail.findFieldByNameCreate("REFERENCE").getStringValue();

            // This concatenation is the duplicate key: existDocument counts the messages whose
            // movements carry it as detalle on the same account.
            detalle = detail.findFieldByNameCreate("TRACEAUDITNUMBER").getStringValue()
                    + detail.findFieldByNameCreate("AINSTITUTIONICODE").getStringValue()
                    + detail.findFieldByNameCreate("REFERENCE").getStringValue()
                    + detail.findFieldByNameCreate("CARDATERMINALI").getStringValue()
                    + detail.findFieldByNameCreate("NETWORKSETTLEMENTDATE").getStringValue();

            String causal = detail.findFieldByNameCreate("CAUSAL").getStringValue();
            message = detail.findFieldByNameCreate("MESSAGETYPE").getStringValue();

            // This flag is set on the request-scoped detail from RequestData, not on the detail
            // parameter.
            RequestData.getDetail().findFieldByNameCreate("ISQUERY").setValue("0");

            String net = detail.findFieldByNameCreate("NET").getStringValue();

            // A message is a reversal when MESSAGETYPE matches JTMBBTypes.REVERTCODE1400 or
            // REVERTCODE1410; this choice decides both the duplicate rule and the debit/credit
            // swap.
            boolean isRevert = this.isRevert(message);

            if (isRevert)
            {
                detail.findFieldByNameCreate("ISREVERT").setValue("1");
            }

            try
            {
                this.syncMethod(detail, viewaccountcard, amount, causal, net, referencia, message, isRevert);
                this.setBalance(detail, viewaccountcard, causal);
            }
            finally
            {
                // removeReference sits in finally, so it is called even when posting or the
                // balance calculation throws.
                StandInReferences.removeReference(referencia);
            }
        }

        // Reached only when nothing was thrown above, because the card lookup throws rather than
        // returning null.
        TorravioLogger.getLogger().info(detail.toErrorXml());
        return detail;
    }

    /**
     * Metodo sincronizado que verifica las referencias de transacciones procesadas.
     * Si la referencia ya se esta procesando espera a que se libere y luego
     * procesa el movimiento cuando corresponde.
     */
    private void syncMethod(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount, String causal,
            String net, String referencia, String message, boolean isRevert) throws Exception
    {
        boolean isConcurrent = false;
        // A false result from execute is treated as another message already holding this
        // reference, and only that check is done under the shared lock.
        synchronized (objlock)
        {
            isConcurrent = !StandInReferences.execute(referencia);
        }
        if (isConcurrent)
        {
            // lockMap is called outside objlock, so its handling of this reference's object does
            // not take place while the shared lock is held.
            StandInReferences.lockMap(StandInReferences.obtainObjectReference(referencia));
        }
        // Checking after the concurrency handling lets the count include movements an earlier
        // message with the same reference has already flushed.
        boolean isprocess = this.verifyProcess(detail.getAccountingDate(), viewaccountcard.getPk().getCcuenta(),
                referencia, isRevert);
        if (isprocess)
        {
            // ISPROCESS reports the outcome: "1" when the movement was posted, "0" when
            // verifyProcess rejected it as a duplicate or as a reversal with no matching original.
            detail.findFieldByNameCreate("ISPROCESS").setValue("1");
            this.processMoviment(detail, viewaccountcard, amount, referencia, causal, net, detail.getCompany(), message);
            // Flushing right after posting writes the movement to the database, so a later
            // existDocument count for the same detalle can see it.
            Helper.flushTransaction();
        }
        else
        {
            detail.findFieldByNameCreate("ISPROCESS").setValue("0");
        }
    }

    private String[] obtainEventAccount(String causal, String net) throws Exception
    {
        // The configuration key joins causal, net and "jtm"; for example causal 01 and net 02 give
        // "01.02.jtm". The value is either an event alone or an event and a nostro marker,
        // separated by a comma.
        String codetransactionkey = MessageFormat.format("{0}.{1}.{2}", causal, net, "jtm");
        Configuration conf = PropertiesHandler.getConfig("debitcard");
        String eventAccount = conf.getString(codetransactionkey);
        return eventAccount.split(",");
    }

    /**
     * A normal message is posted only if no movement exists yet. A reversal is posted only if the
     * original exists and no reversal has been posted after it.
     */
    private boolean verifyProcess(Date fcontable, String ccuenta, String referencia, boolean isRevert)
    {
        // Because && short-circuits, existDocument runs exactly once: the first line queries only
        // for a normal message and the second only for a reversal. For example, a reversal with a
        // count of 2 is not posted.
        boolean isnomalprocess = (isRevert == false && existDocument(fcontable, referencia, ccuenta) == 0);
        boolean isrevertprocess = (isRevert == true && existDocument(fcontable, referencia, ccuenta) == 1);
        return (isnomalprocess || isrevertprocess);
    }

    private long existDocument(Date fcontable, String documento, String ccuenta)
    {

        UtilHB utilhb = new UtilHB();

        // The count filters on the detalle field and the account, not on the documento or
        // fcontable arguments.
        utilhb.setSentence(HQL_MOVIMENT);

        utilhb.setString("detalle", detalle);
        utilhb.setString("vcuenta", ccuenta);

        // The HQL count result is converted to Long before it is unboxed into the return value.
        return (Long) BeanManager.convertObject(utilhb.getObject(), Long.class);

    }

    private boolean isCancelPos(String causal) throws Exception
    {
        return (causal.compareTo(StandInBBTypes.ANNULATEDPOS20.getCode()) == 0);
    }

    private boolean isChangeDebitCredit(String causal, String message) throws Exception
    {
        boolean isRevert = this.isRevert(message);
        boolean isCancelPos = this.isCancelPos(causal);
        // An exclusive-or of POS cancellation and reversal. A plain purchase keeps the configured
        // sides, a reversal or a POS cancellation swaps debit and credit, and a reversed
        // cancellation swaps them back to normal.
        return (isCancelPos == false && isRevert == true) || (isCancelPos == true && isRevert == false);
    }

    private boolean isRevert(String message) throws Exception
    {
        return (message.compareTo(JTMBBTypes.REVERTCODE1400.getCode()) == 0 || message.compareTo(JTMBBTypes.REVERTCODE1410.getCode()) == 0);
    }

    private void setBalance(Detail detail, Tviewaccountcard viewaccountcard, String causal) throws Exception
    {

        TaccountKey accountKey = new TaccountKey(viewaccountcard.getPk().getCcuenta(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, viewaccountcard.getPk().getCpersona_compania());

        // The account is loaded using the current-row key built from the card view's account and
        // company.
        Taccount account = (Taccount) Helper.getBean(Taccount.class, accountKey);

        TransactionData transactionData = new TransactionData();

        BalanceData balanceData = new BalanceData();

        // New TransactionData and BalanceData objects are installed through the static setters
        // before AccountBalances is built for the account and accounting date.
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        AccountBalances accountBalances = new AccountBalances(account, detail.getAccountingDate());

        BigDecimal saldoTotalB = accountBalances.getAccountant();

        // A negative accountant balance is reported as zero; for example -15.00 becomes 0.
        saldoTotalB = ((saldoTotalB.compareTo(BigDecimal.ZERO) > 0) ? saldoTotalB : BigDecimal.ZERO);

        BigDecimal minValue = ViewHelper.getInstance().minimunBalance(account.getCgrupoproducto(),
                account.getCproducto(), account.getCmoneda(), account.getCtipobanca(), account.getCsubsistema(),
                account.getPk().getCpersona_compania());

        // When there is no configured minimum balance, zero is used.
        minValue = minValue == null ? BigDecimal.ZERO : minValue;

        BigDecimal balance = accountBalances.getAvailable();

        // Usable balance is the available balance minus the minimum, floored at zero: 100.00
        // available with a 30.00 minimum gives 70.00, and 20.00 available gives 0.
        balance = balance.subtract(minValue);

        balance = (balance.compareTo(BigDecimal.ZERO) > 0) ? balance : BigDecimal.ZERO;

        String strbalance = DebitCardHelper.getInstance().toStringAmountStandIn(balance);
        String strsaldoTotalB = DebitCardHelper.getInstance().toStringAmountStandIn(saldoTotalB);

        // AMMOUNT2 carries the usable balance and AMMOUNT1 the accountant balance, both formatted
        // by toStringAmountStandIn.
        detail.findFieldByNameCreate("AMMOUNT2").setValue(strbalance);
        detail.findFieldByNameCreate("AMMOUNT1").setValue(strsaldoTotalB);
    }

    private void processMoviment(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount, String referencia,
            String causal, String net, Integer company, String message) throws Exception
    {

        processNormalEvent(detail, viewaccountcard, amount, referencia, causal, net, company, message);

    }

    private void processNormalEvent(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount,
            String referencia, String causal, String net, Integer company, String message) throws Exception
    {
        String[] eventAccount = null;

        eventAccount = this.obtainEventAccount(causal, net);

        this.processTransaction(detail, viewaccountcard, amount, eventAccount, referencia, company, causal,
                causal, message);

    }

    public Tviewaccountcard getAccountFromCard(Integer cpersona_compania, String numerotarjeta) throws Exception
    {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_CARD);

        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("numerotarjeta", numerotarjeta);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("principal", Constant.BD_ONE_INTEGER.toString());
        // This is a read-only lookup, and it fails with TDD002 instead of returning null when no
        // row matches.
        utilHB.setReadonly(true);

        Tviewaccountcard taccountview = (Tviewaccountcard) utilHB.getObject();
        if (taccountview == null)
        {
            throw new TorravioException("TDD002", "NO EXISTE TARJETA {0} ASOCIADA A UNA CUENTA", new Object[] { numerotarjeta });
        }

        return taccountview;

    }

    private FinancialRequest obtainFinancialRequest(FinancialRequest financialRequest, Tviewaccountcard viewaccountcard,
            BigDecimal amount, Tsubsystemtransactionevent event, String referencia, Integer company,
            String cuentanostro) throws Exception
    {
        // Clears any items carried over from detail.toFinancialRequest, so the request holds only
        // the items this event adds below.
        financialRequest.cleanItems();
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setDocument(referencia);
        // The description receives the same detalle string that existDocument counts against.
        financialRequest.setDescription(detalle);

        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
                event.getVersiontransaccion());

        Titemdefinition itemdefinition = transaction.getTitemdefinition(event.getRubro());

        String debitAccount = viewaccountcard.getPk().getCcuenta();
        String creditAccount = this.obtainCuentaCredito(debitAccount, cuentanostro, company);

        AccountHelper acch = new AccountHelper();
        Taccount tcuentacre = acch.getAccount(company, creditAccount);

        TbranchofficeKey tbranchofficeKey = new TbranchofficeKey(company, financialRequest.getOriginOffice(),
                financialRequest.getOriginBranch());
        // If no Tbranchoffice row exists for the request's origin office and branch, the credit
        // account's branch and office replace them.
        Tbranchoffice tbranchoffice = (Tbranchoffice) Helper.getBean(Tbranchoffice.class, tbranchofficeKey);
        // Valida si existe o no la sucursal en tbranchoffice para decidir si
        // cambia o no la oficina contable y la sucursal contable
        if (tbranchoffice == null)
        {
            financialRequest.setOriginBranch(tcuentacre.getCsucursal());
            financialRequest.setOriginOffice(tcuentacre.getCoficina());
        }

        this.addItemRequest(financialRequest, itemdefinition, event.getRubro(), debitAccount, creditAccount, amount);

        financialRequest.setCalculateprovision(true);

        return financialRequest;

    }

    public void processTransaction(Detail detail, Tviewaccountcard viewaccountcard, BigDecimal amount,
            String[] eventAccount, String referencia, Integer company, String causal, String causalOriginal,
            String message) throws Exception
    {
        if (eventAccount != null)
        {
            // A one-part value gives an empty nostro marker, so the credit side becomes the card
            // account itself. A value such as "1234,NOSTROTD" gives event 1234 and that marker,
            // and any other part count also leaves the marker empty.
            String cuentanostro = ((eventAccount.length == 2) ? eventAccount[1] : "");
            String evento = eventAccount[0];

            // The event is resolved within the DEBITCARD subsystem for the company;
            // processNormalEvent passes the same causal as both causal and causalOriginal.
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                    SubsystemTypes.DEBITCARD.getCode(), evento, company);
            processFinancial(detail.toFinancialRequest(), viewaccountcard, amount, referencia, company, event,
                    cuentanostro, causalOriginal, message);
        }
    }

    private void processFinancial(FinancialRequest financialRequest, Tviewaccountcard viewaccountcard,
            BigDecimal amount, String referencia, Integer company, Tsubsystemtransactionevent event,
            String cuentanostro, String causal, String message) throws Exception
    {
        financialRequest = obtainFinancialRequest(financialRequest, viewaccountcard, amount, event, referencia,
                company, cuentanostro);
        boolean changeDebitCredit = isChangeDebitCredit(causal, message);
        financialRequest.setChangedebitbycredit(changeDebitCredit);

        if (changeDebitCredit)
        {
            // When the sides are swapped, the accounting number becomes "R" followed by the
            // reference; for example reference 000123 gives R000123.
            financialRequest.setAccountinNumber(REVERT.concat(referencia));
        }
        // The completed request is passed to the FinancialTransaction constructor, and the
        // resulting object is not kept.
        @SuppressWarnings("unused")
        FinancialTransaction financialtransaction = new FinancialTransaction(financialRequest);

    }

    private String obtainCuentaCredito(String debitAccount, String nostroparameter, Integer company) throws Exception
    {
        // When the configured marker equals NOSTROTD's code, the company parameter with that name
        // supplies the credit account. Any other marker, including an empty one, makes credit and
        // debit the same card account.
        if (nostroparameter.compareTo(GenericBBTypes.NOSTROTD.getCode()) == 0)
        {
            nostroparameter = ParameterHelper.getInstance().obtainParameterText(GenericBBTypes.NOSTROTD.getCode(),
                    company);
        }
        else
        {
            nostroparameter = debitAccount;
        }

        return nostroparameter;
    }

    public void addItemRequest(FinancialRequest financialRequest, Titemdefinition itemdefinition, Integer item,
            String debitAccount, String creditAccount, BigDecimal amount) throws Exception
    {
        Integer company = financialRequest.getCompany();
        ItemRequest itemdeb;

        // No item is added when debitAccount is null.
        if (debitAccount != null)
        {

            Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(debitAccount, company);

            itemdeb = new ItemRequest(item, company, debitAccount, Constant.BD_SUBACCOUNT, amount,
                    tdebitAccount.getCmoneda());
            itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());

            financialRequest.addItem(itemdeb);

            // The paired item comes from rubro_par and uses the same amount and the debit
            // account's currency. Without rubro_par, the request carries only the debit item.
            if (itemdefinition.getRubro_par() != null)
            {
                ItemRequest itemcre = new ItemRequest(itemdefinition.getRubro_par(), company, creditAccount,
                        Constant.BD_SUBACCOUNT, amount, tdebitAccount.getCmoneda());
                financialRequest.addItem(itemcre);

            }
        }
    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception
    {
        // Reversal messages are handled in executeNormal through isRevert; this method returns the
        // detail unchanged.
        return detail;
    }

}
