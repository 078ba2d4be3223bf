/*
 * Unchecked exception for agent application errors, built only from an ENinshoAgentApExceptionType
 * whose status, error code, agent status and message it copies; the message also goes to the
 * superclass, so both message sources agree.
 */
package jp.co.pelvaza.en.ap.error;

public class ENinshoAgentApException extends RuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private final String status;

    private final String errorCode;

    private final String agentStatus;

    private final String message;

    public ENinshoAgentApException(final ENinshoAgentApExceptionType ec) {

        super(ec.getErrorMessage());
        this.agentStatus = ec.getAgentStatus();
        this.errorCode = ec.getErrorCode();
        this.status = ec.getStatusCode();
        this.message = ec.getErrorMessage();
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
