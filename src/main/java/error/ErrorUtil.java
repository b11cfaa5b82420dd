package error;

public class ErrorUtil {

    // the kind of error, e.g. "SocketTimeoutException"
    public static String getSummary(Exception e) {
        return e.getClass().getSimpleName();
    }

    public static String getDetail(Exception e) {
        return e.getMessage();
    }
}
