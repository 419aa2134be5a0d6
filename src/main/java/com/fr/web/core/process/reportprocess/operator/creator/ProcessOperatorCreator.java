/*
 * Declares four ways to build a ProcessOperator: from a stored string, with an extra string or
 * int, or from nothing.
 */
package com.fr.web.core.process.reportprocess.operator.creator;

import com.fr.web.core.process.reportprocess.operator.ProcessOperator;

/**
 * Plugin point (registered as "ProcessOperatorCreator") making node operators from stored strings.
 */
public interface ProcessOperatorCreator {

    ProcessOperator createOperator(String operator);

    ProcessOperator createOperator(String operator, String executable);

    ProcessOperator createOperator(String operator, int operatorType);

    ProcessOperator createOperator();
}
