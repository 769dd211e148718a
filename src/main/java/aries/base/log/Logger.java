package aries.base.log;

/**
 * <pre>
 * 메시지 코드와 함께 한 줄씩 표준출력에 로그를 남긴다.
 * </pre>
 */
public class Logger
{
	/**
	 * Prints only the throwable's toString, with no code and no stack trace.
	 */
	public static void info(Throwable throwable)
	{
		System.out.println(throwable);
	}

	public static void info(String code, String message)
	{
		System.out.println("[" + code + "] " + message);
	}

	public static void info(String code, Throwable throwable)
	{
		System.out.println("[" + code + "] " + throwable);
	}
}
