package monitoringService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Teste {
	/**
	 * Slides a 30-sample window over an RTT file. Each output line holds the newest RTT and the
	 * bounds for coverage 0.999 and 0.999999, computed from a window that already includes that
	 * RTT.
	 */
	public static void main1(String args[]){
		ArrayList<Double> rtts = new ArrayList<Double>();
		try(BufferedReader fileReader = new BufferedReader(new FileReader("D:\\doutorado\\Adaptare-FD\\peeramide\\rtt-USA"));
				BufferedWriter fileWriter1 = new BufferedWriter(new FileWriter("D:\\doutorado\\Adaptare-FD\\peeramide\\USA999-999999"))){
			double t1,t2,rtt = 0;
			String srtt = fileReader.readLine();
			while(srtt != null){
				rtt = Double.parseDouble(srtt);
				//adds the new rtt into the list
				rtts.add(rtt);
				//test the list size. 30 is our list size
				if(rtts.size() == 30){
					//get time 1
					t1 = MonitoringService.getBound(rtts, 0.999,30);
					//get time 2
					t2 = MonitoringService.getBound(rtts, 0.999999,30);
					//write rtt, time 1 and time 2 in the file.
					fileWriter1.append(rtt + "\t" + t1 + "\t" + t2+"\n");
					//remove the oldest sample
					rtts.remove(0);
				}
				//read the next rtt
				srtt = fileReader.readLine();
			}
			//dumps and closes the fileWriter1
			fileWriter1.flush();
			fileWriter1.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the file written by main1 and prints the observed coverage as 1 - misses/total. For
	 * example, 2 RTTs above t1 across 1000 lines gives 0.998. An empty file gives NaN.
	 */
	public static void main(String args[]){
		try(BufferedReader fileReader = new BufferedReader(new FileReader("D:\\doutorado\\Adaptare-FD\\peeramide\\USA999-999999"))){
			String line = fileReader.readLine();
			double c1 = 0, c2 = 0, total = 0;
			while(line!=null){
				StringTokenizer st = new StringTokenizer(line,"\t");
				double rtt = Double.parseDouble(st.nextToken());
				double t1 = Double.parseDouble(st.nextToken());
				double t2 = Double.parseDouble(st.nextToken());
				if(t1<rtt){
					c1++;
				}
				if(t2<rtt){
					c2++;
				}
				total++;
				line = fileReader.readLine();
			}
			System.out.println("C1 should be 0.999, and it is " + (1-c1/total));
			System.out.println("C2 should be 0.999999, and it is " + (1-c2/total));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
