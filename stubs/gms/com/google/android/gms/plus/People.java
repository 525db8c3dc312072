/*
 * Stand-in for Google Play services' People API and the Google+ people server: the people the
 * player has in circles are `visible`, which a run supplies; they come PAGE_SIZE to a page.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

public class People {
    public static List<Person> visible = new ArrayList<Person>();

    private static final int PAGE_SIZE = 2;

    public static class LoadPeopleResult {
        private final PersonBuffer buffer;
        private final String nextPageToken;

        LoadPeopleResult(List<Person> people, String nextPageToken) {
            this.buffer = new PersonBuffer(people);
            this.nextPageToken = nextPageToken;
        }

        public Status getStatus() {
            // Always 0, success, where Play services reports the server's status, for example a
            // network failure.
            return new Status(0);
        }

        public PersonBuffer getPersonBuffer() {
            return buffer;
        }

        /** null on the last page. */
        public String getNextPageToken() {
            return nextPageToken;
        }
    }

    /** pageToken: null for the first page, else the index the page starts at. */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        client.account(); // signed-in players only
        List<Person> people = new ArrayList<Person>(visible);
        int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
        int to = Math.min(from + PAGE_SIZE, people.size());
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(
                new ArrayList<Person>(people.subList(from, to)), to < people.size() ? String.valueOf(to) : null));
    }

    /** The visible people with these ids. */
    public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
        client.account(); // signed-in players only
        List<Person> found = new ArrayList<Person>();
        for (String id : personIds) {
            for (Person person : new ArrayList<Person>(visible)) {
                if (person.getId().equals(id)) {
                    found.add(person);
                }
            }
        }
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(found, null));
    }

    /** The signed-in player: the account's name is both id and name. */
    public Person getCurrentPerson(GoogleApiClient client) {
        String account = client.account();
        return new Person(account, account, null);
    }
}
