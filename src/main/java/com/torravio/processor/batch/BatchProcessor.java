package com.torravio.processor.batch;

import java.util.ArrayList;
import java.util.List;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.AbstractBatchProcessorCommand;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.processor.RequestProcessor;

/**
 * Runs the commands of a BAT request's transaction in order: each TemporalBatchCommand registers
 * accounts with the request's batch values, then each AbstractBatchProcessorCommand processes its
 * pending accounts with the ProcessorAccountBatchCommands listed after it. The postings of the
 * batch share one transaction data and balance data of their own.
 */
public class BatchProcessor {

	public Detail process(Detail pDetail) throws Exception {
		// Each call starts from new transaction and balance data, so every posting of this batch
		// shares these two and no others.
		TransactionHelper.setTransactionData(new TransactionData());
		TransactionBalance.setBalanceData(new BalanceData());
		List<Object> commands = RequestProcessor.commands(pDetail);
		for (int i = 0; i < commands.size(); i++) {
			Object command = commands.get(i);
			// Any command that is not a TemporalBatchCommand is cast to
			// AbstractBatchProcessorCommand, so every ProcessorAccountBatchCommand must follow
			// such a processor command or another ProcessorAccountBatchCommand.
			if (command instanceof TemporalBatchCommand) {
				((TemporalBatchCommand) command).execute(pDetail.getBatchrequest());
			} else {
				List<ProcessorAccountBatchCommand> process = new ArrayList<ProcessorAccountBatchCommand>();
				// Takes the ProcessorAccountBatchCommands right after this command and moves i
				// past them, so the outer loop never runs them on their own. Example: [T, B, P1,
				// P2, T2] gives B the list [P1, P2], then runs T2.
				while (i + 1 < commands.size() && commands.get(i + 1) instanceof ProcessorAccountBatchCommand) {
					process.add((ProcessorAccountBatchCommand) commands.get(++i));
				}
				((AbstractBatchProcessorCommand) command).process(pDetail, process);
			}
		}
		return pDetail;
	}
}
