/*
 * Stand-in for the placement office's PHP back end, which is not ours and cannot be had here.
 * It listens on 127.0.0.1 only. A form-encoded POST picks its operation by the field "tag" and
 * works on the rows below, kept in memory while it runs; a GET answers the public-address lookup
 * with the caller's address as plain text.
 *
 * Start: java -cp target/classes backend.BackendServer [port]   (0 or nothing: a free port)
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    static final String[] PROFILE_KEYS = {"FirstName", "MiddleName", "LastName", "FullName", "FatherName",
            "MotherName", "DOB", "MobileNo", "AlternateNo", "CampusuvceMail", "PermanentAddress", "PresentAddress",
            "Gender", "Category", "Tenth", "TenthYOP", "Twelfth", "TwelfthYOP", "CETRank", "SemOne", "SemTwo",
            "SemThree", "SemFour", "SemFive", "SemSix", "SemSeven", "SemEight", "BEAggr", "MEAggr", "LiveBack",
            "DeadBack"};

    static class Student {
        String password;
        final boolean blocked;
        final String branch;
        final String[] profile;
        final Set<String> registrations = new LinkedHashSet<>();
        String token;

        Student(String password, boolean blocked, String branch, String... profile) {
            this.password = password;
            this.blocked = blocked;
            this.branch = branch;
            this.profile = profile;
        }

        String fullName() {
            return profile[3];
        }
    }

    static class Company {
        final String cid, name, category, branch, location, profile, driveDate, lastDate;
        final boolean multiProfile;

        Company(String cid, String name, String category, String branch, String location, String profile,
                String driveDate, String lastDate, boolean multiProfile) {
            this.cid = cid;
            this.name = name;
            this.category = category;
            this.branch = branch;
            this.location = location;
            this.profile = profile;
            this.driveDate = driveDate;
            this.lastDate = lastDate;
            this.multiProfile = multiProfile;
        }

        boolean closed() {
            return LocalDate.parse(lastDate).isBefore(LocalDate.now());
        }
    }

    private final Map<String, Student> students = new HashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<String[]> notifications = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public BackendServer() {
        students.put("1UV15CS001", new Student("asha@123", false, "CSE",
                "Asha", "", "Rao", "Asha Rao", "Mohan Rao", "Lata Rao", "1997-04-12", "9800000001", "null",
                "asha.rao@campusuvce.in", "12 Lake Road, Mysuru", "Room 4, Hostel Block A, Bengaluru", "Female",
                "GM", "91.2", "2013", "88.5", "2015", "4120", "8.1", "8.4", "7.9", "8.6", "8.8", "9.0", "",
                "", "8.5", null, "0", "0"));
        students.put("1UV15EC002", new Student("ravi@456", false, "ECE",
                "Ravi", "K", "Kumar", "Ravi K Kumar", "Kiran Kumar", "Meena Kumar", "1996-11-02", "9800000002", "",
                "ravi.kumar@campusuvce.in", "3 Temple Street, Tumakuru", "3 Temple Street, Tumakuru", "Male",
                "OBC", "85.0", "2012", "80.4", "2014", "9050", "7.2", "7.5", "7.1", "7.8", "7.6", "7.9", "8.0",
                "", "7.6", null, "1", "2"));
        students.put("1UV15ME003", new Student("blocked@789", true, "ME",
                "Kiran", "", "Shetty", "Kiran Shetty", "", "", "1997-01-30", "9800000003", "", "", "", "", "Male",
                "GM", "78.0", "2013", "70.0", "2015", "", "", "", "", "", "", "", "", "", "", null, "3", "4"));

        addCompany(new Company("101", "Northwind Systems", "Dream", "CSE,ECE", "Bengaluru", "Software Engineer",
                "2099-02-15", "2099-02-01", false));
        addCompany(new Company("102", "Bluepeak Analytics", "Core", "CSE,ECE,EEE", "Hyderabad",
                "Data Analyst / Business Analyst", "2099-03-10", "2099-03-01", true));
        addCompany(new Company("103", "Harbor Motors", "Mass", "ME,EEE", "Pune", "Graduate Engineer Trainee",
                "2020-01-20", "2020-01-10", false));
        addCompany(new Company("104", "Quantix Labs", "Dream", "CSE", "Chennai", "Research Intern",
                "2099-04-05", "2099-03-25", false));
        students.get("1UV15CS001").registrations.add("103");
        students.get("1UV15CS001").registrations.add("104");

        notifications.add(new String[]{"Northwind Systems drive", "Pre-placement talk on 14 Feb in the seminar hall.", "2099-02-10"});
        notifications.add(new String[]{"Resume deadline", "Upload your updated resume on the portal by Friday.", "2099-01-28"});
    }

    private void addCompany(Company company) {
        companies.put(company.cid, company);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String tokenOf(String usn) {
        Student student = students.get(usn);
        return student == null ? null : student.token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            reply = answer(parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } else {
            reply = exchange.getRemoteAddress().getAddress().getHostAddress();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    synchronized String answer(Map<String, String> form) {
        String tag = String.valueOf(form.get("tag"));
        String usn = form.get("usn");
        Student student = usn == null ? null : students.get(usn);
        switch (tag) {
            case "login":
                if (student == null || !student.password.equals(form.get("password"))) {
                    return error(1);
                }
                if (student.blocked) {
                    return error(0);
                }
                return "{\"Error\":false,\"FullName\":" + quote(student.fullName()) + "}";
            case "forgotPassword":
                if (student == null) {
                    return error(1);
                }
                student.password = newPassword();
                System.out.println("Mail to " + student.profile[9] + ": your new password for " + usn + " is "
                        + student.password);
                return "[]";
            case "profile":
                if (student == null) {
                    return error(1);
                }
                StringBuilder profile = new StringBuilder("{");
                for (int i = 0; i < PROFILE_KEYS.length; i++) {
                    profile.append(i == 0 ? "" : ",").append(quote(PROFILE_KEYS[i])).append(':')
                            .append(quote(student.profile[i]));
                }
                return profile.append('}').toString();
            case "viewallcompanies":
                return companyArray(companies.keySet(), true);
            case "viewregcompanies":
            case "dereg":
                return student == null ? error(1) : companyArray(student.registrations, true);
            case "regcompanies":
                return student == null ? error(1) : companyArray(student.registrations, false);
            case "submitReg":
            case "submitDeReg":
                return submit(student, companies.get(form.get("cid")), tag.equals("submitReg"));
            case "fcmtoken":
                if (student == null || form.get("token") == null) {
                    return error(1);
                }
                student.token = form.get("token");
                return "{\"Error\":false}";
            case "notification_activity":
                StringBuilder list = new StringBuilder("[");
                for (String[] notification : notifications) {
                    list.append(list.length() == 1 ? "" : ",").append("{\"Title\":").append(quote(notification[0]))
                            .append(",\"Body\":").append(quote(notification[1]))
                            .append(",\"Date\":").append(quote(notification[2])).append('}');
                }
                return list.append(']').toString();
            default:
                return error(100);
        }
    }

    private String submit(Student student, Company company, boolean register) {
        if (student == null || company == null) {
            return "{\"Error\":true,\"ErrorType\":0,\"CompanyName\":" + quote(company == null ? "" : company.name) + "}";
        }
        String name = quote(company.name);
        if (company.closed()) {
            return "{\"Error\":true,\"ErrorType\":2,\"CompanyName\":" + name + "}";
        }
        boolean changed = register ? student.registrations.add(company.cid) : student.registrations.remove(company.cid);
        if (!changed) {
            return "{\"Error\":true,\"ErrorType\":0,\"CompanyName\":" + name + "}";
        }
        return "{\"Error\":false,\"CompanyName\":" + name + ",\"MultiProfile\":" + company.multiProfile + "}";
    }

    /** The companies whose CID is in cids (or, with inside false, not in it). */
    private String companyArray(Set<String> cids, boolean inside) {
        StringBuilder out = new StringBuilder("[");
        for (Company c : companies.values()) {
            if (cids.contains(c.cid) != inside) {
                continue;
            }
            out.append(out.length() == 1 ? "" : ",")
                    .append("{\"CID\":").append(quote(c.cid))
                    .append(",\"CompanyName\":").append(quote(c.name))
                    .append(",\"Category\":").append(quote(c.category))
                    .append(",\"Branch\":").append(quote(c.branch))
                    .append(",\"JobLocation\":").append(quote(c.location))
                    .append(",\"JobProfile\":").append(quote(c.profile))
                    .append(",\"DOD\":").append(quote(c.driveDate))
                    .append(",\"LDF\":").append(quote(c.lastDate)).append('}');
        }
        return out.append(']').toString();
    }

    private static String error(int type) {
        return "{\"Error\":true,\"ErrorType\":" + type + "}";
    }

    private String newPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        return password.toString();
    }

    static String quote(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + backend.port());
    }
}
