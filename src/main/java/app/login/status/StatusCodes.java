/*
 * Reports whether a status code is 2, 20 or 23.
 */
package app.login.status;

public class StatusCodes {
    
    public static boolean isSpecialStatus(int code) {
        return code == 2 || code == 20 || code == 23;
    }
}
