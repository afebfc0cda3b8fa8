/*
 * Unchecked exception for a dangling reference to a Ding3d object; because it extends
 * RuntimeException, callers need not declare or catch it.
 */
package javax.media.ding3d;

/**
 * 
 * 当对Ding3d对象的引用被挂起时，将引发DanglingReferenceException。
 *
 */
public class DanglingReferenceException extends RuntimeException {

    /**
     * 构造一个带有空详细信息字符串的DanglingReferenceException。
     */
    public DanglingReferenceException() {
        super();
    }

    /**
     * 使用指定的详细信息字符串构造DanglingReferenceException。
     * 提供的字符串可以稍后通过Throwable.getMessage方法取得。
     * @param message
     */
    public DanglingReferenceException(String message) {
        super(message);
    }

}
