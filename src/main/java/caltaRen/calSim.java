/*
 * Measures how alike the files in one folder under the programmers base are, and writes the score
 * to a calSim.txt file under the matching meta folder. Each file is read with all line breaks,
 * tabs and separator characters removed, then keyed by its name without ".txt". The first fifth of
 * the names, sorted case-insensitively, are each compared with every other file using Jaro-Winkler
 * similarity. The mean of those scores, as a percentage with two decimals, is written after the
 * current date.
 */
package caltaRen;

import info.debatty.java.stringsimilarity.JaroWinkler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class calSim {
	public static JaroWinkler jaro = new JaroWinkler();
	public static void main(String args[]) {
	   
	    
	    String big = args[0];
	    String small = args[1];
	    
	    // The arguments write parentheses as "^" and "@", and both are turned back into
	    // parentheses here.
	    big = big.replace("^","(");
		big = big.replace("@", ")");
		small = small.replace("^", "(");
		small = small.replace("@", ")");
		
		String path = "/usr/src/app/Users/sampleuser/KOE_project/programmers/"+ big + "/" +small;
        // Throws instead of reading if the two arguments lead out of the base folder.
        File parentFolder = insideBase("/usr/src/app/Users/sampleuser/KOE_project/programmers/", path);
        
        Map<String, StringBuilder> map = new LinkedHashMap<String, StringBuilder>();
        
        // File -> StringBuilder 데이터 구조로 뽑음.
        for (File file : parentFolder.listFiles()){
         
			try {
				map.put(file.getName().replace(".txt", "") , readCodeData(file));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        int num = map.size();
    	int check = 0;
        // With 10 files, round(2.0) = 2.
        double comNum = Math.round(num*0.2);
        
        double total = 0.0;
        int pairs = 0;
		double avg = 0.0;
		double result = 0.0;

        // 실질적인 연산 (Map 엄청 씀.)
        
        List<String> studentList = new LinkedList<String>(map.keySet());
        studentList.sort(String.CASE_INSENSITIVE_ORDER);
        
      for (String id : studentList) {
    	  
          StringBuilder sb1 = map.get(id); //비교할 있는 소스 코드 선언
          
          for (String idp : studentList) {
            	  
              // Both loops walk the same list, so reference equality finds exactly the entry being
              // compared with itself.
              if(id == idp) {
            	  continue;
              }
              
              StringBuilder sb2 = map.get(idp);
              
              double d = getDistance(sb1, sb2);
           
              total += d;
              pairs++;
              
          }
         
          check++;
           
         if(check == comNum) { break; }
      }
          
         // The mean of the similarities actually added; with one file or none there is no pair
         // and it stays 0.
         if(pairs > 0) { avg = total/pairs; }
         // Keeps two decimals: an average of 0.87654 becomes 87.654, which is formatted as "87.65"
         // and parsed back to 87.65.
         result = Double.parseDouble(String.format("%.2f", avg*100));
        
         Calendar cal = Calendar.getInstance();
       	 
       	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MM / dd ");
       	 
       	 String datestr = sdf.format(cal.getTime());
		 
         String newPath = "/usr/src/app/Users/sampleuser/KOE_project/meta/"+ big + "/" + small;
         
         File newFile = new File(insideBase("/usr/src/app/Users/sampleuser/KOE_project/meta/", newPath), "calSim.txt");
         
         try {

        	 
       		// FileWriter replaces any earlier calSim.txt, so the file holds only the latest
       		// result.
       		BufferedWriter writer = new BufferedWriter(new FileWriter(newFile));
       		
       		writer.write(datestr+ ": "+result+"\n" );
       		
      		writer.close();

      	} catch (IOException e) {
      		e.printStackTrace();
      	}
         
    }

    // path가 base 폴더 안에 있는지 확인하고 File로 반환한다.
    private static File insideBase(String base, String path) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        // Normalizing resolves "..", so an argument like "../x" ends up outside the base and fails
        // the startsWith check.
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(basePath)) {
            throw new IllegalArgumentException("Path outside base folder: " + path);
        }
        return target.toFile();
    }

    // 두 코드 사이의 유사도를 0~1로 반환한다.
    public static double getDistance(StringBuilder sb1, StringBuilder sb2) {
       
        // The library's distance is one minus its similarity, so subtracting from 1 gives
        // similarity, where 1 means identical text.
        double d = 1 - jaro.distance(sb1.toString(), sb2.toString());
        
        
        return d;
    }

    // File 읽어서 StringBuilder로 반환한다.
    public static StringBuilder readCodeData(File file) throws Exception {
        StringBuilder sb = new StringBuilder();
        String s;
        BufferedReader br = new BufferedReader(new FileReader(file));
        while ((s = br.readLine()) != null) {
            
        	 // <이스케이프> 처리 부분 -> 모든 이스케이프 문자와 공백 문자를 제거한다.
        	s = s.replaceAll("\ud63b"," ");
        	
        	// Removes line breaks, Unicode separators and tabs, so layout differences do not
        	// change the similarity score.
        	s = s.replaceAll("(\r\n|\r|\n|\n\r|\\p{Z}|\\t)","");
        	
          	// <이스케이프> 끝
        	sb.append(s);
            
            

        }
        
        br.close();
        
        return sb;
    }
}
