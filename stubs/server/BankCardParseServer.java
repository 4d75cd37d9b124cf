package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Replacement for the WelvaRex bank card parse service, which can't be had here (JDK only, on
 * loopback). Run: java stubs/server/BankCardParseServer.java PORT
 * It reads the posted recognition result (ocr_result, the card number), looks its leading digits
 * up in a small table of bank identification numbers and answers the number, bank name and id,
 * card name and type as JSON; a number it doesn't know gets an empty body.
 */
public class BankCardParseServer {
    /** Leading digits, bank name, bank id, card name, card type. */
    private static final String[][] BINS = {
            {"622202", "中国工商银行", "01020000", "牡丹灵通卡", "借记卡"},
            {"622848", "中国农业银行", "01030000", "金穗通宝卡", "借记卡"},
            {"621700", "中国建设银行", "01050000", "龙卡储蓄卡", "借记卡"},
            {"621661", "中国银行", "01040000", "长城借记卡", "借记卡"},
            {"622588", "招商银行", "03080000", "一卡通", "借记卡"},
            {"436742", "中国建设银行", "01050000", "龙卡信用卡", "贷记卡"},
            {"625965", "招商银行", "03080000", "招商银行信用卡", "贷记卡"},
    };

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String number = "";
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                    if (pair.startsWith("ocr_result=")) {
                        number = URLDecoder.decode(pair.substring(11), "UTF-8").replaceAll("\\s", "");
                    }
                }
                String body = "";
                for (String[] bin : BINS) {
                    if (number.startsWith(bin[0])) {
                        body = "{\"numItem\":{\"digitContent\":\"" + number + "\"},\"bankName\":\"" + bin[1]
                                + "\",\"bankId\":\"" + bin[2] + "\",\"cardName\":\"" + bin[3]
                                + "\",\"cardType\":\"" + bin[4] + "\"}";
                    }
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("bank card parse service on 127.0.0.1:" + args[0]);
    }
}
