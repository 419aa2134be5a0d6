/*
 * Forwards each overload's arguments unchanged to the matching ProcessOperatorImpl constructor, so
 * all reading of the strings and the int happens there.
 */
package com.fr.web.core.process.reportprocess.operator.creator;

import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorImpl;

/**
 * Makes ProcessOperatorImpls: the string argument is the filling-in user's name, the int one the
 * index of the id to keep.
 */
public class DefaultProcessOperatorCreator implements ProcessOperatorCreator {

    /**
     * Builds a new operator on every call; nothing is cached.
     */
    public ProcessOperator createOperator(String operator) {
        return new ProcessOperatorImpl(operator);
    }

    public ProcessOperator createOperator(String operator, String executable) {
        return new ProcessOperatorImpl(operator, executable);
    }

    public ProcessOperator createOperator(String operator, int operatorType) {
        return new ProcessOperatorImpl(operator, operatorType);
    }

    public ProcessOperator createOperator() {
        return new ProcessOperatorImpl();
    }
}
