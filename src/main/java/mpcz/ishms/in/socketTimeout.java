package mpcz.ishms.in;

public class socketTimeout {
 public static int socketTimeout_time = 30000; // 30 seconds timeout for server access
}
